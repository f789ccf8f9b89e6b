/*
 * Lets the user choose a nearby pickup point from a server list and save it as their own. On
 * creation it shows the stored address in a list header and fetches nearby points into
 * nearPickPoints, which the adapter also displays. Tapping a row sends that point's id to the
 * server, writes it to the local user record, then broadcasts the chosen point and opens the
 * group-buying main screen. The header's change link opens an address search screen whose result
 * updates the shown address and refetches the list. Each network call shows a progress dialog and
 * dismisses it in both the response and error paths.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.NearPointListAdapter;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.area.MyPickPoint;
import com.briretia.weichat.bean.groupbuy.GetPickupsBean;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.LogUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NearPickPointActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "NearPickPointActivity";

    private ImageView ivTitleLeft;
    private PullToRefreshListView mListView;
    private Context context;
    private LayoutInflater mInflater;
    private TextView tvTitle;
    private TextView tvCurrentAddress;
    private View mHeadView;
    /**
     * Assigned only after a successful fetch; setPickUp and toGroupBuyHome index into it, so row
     * clicks rely on the list having loaded.
     */
    private List<MyPickPoint> nearPickPoints;
    private NearPointListAdapter mAdapter;
    private TextView changePickpointTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_pickpoint);
        context = this;
        mInflater = LayoutInflater.from(this);
        initUI();
        initEvent();
        initData();
    }

    private void initUI() {
        findView();
        initActionbar();
        initContent();
    }

    private void initContent() {
        mHeadView = mInflater.inflate(R.layout.head_for_near_pickpoint, null);
        tvCurrentAddress = (TextView) mHeadView.findViewById(R.id.tv_current_address);
        changePickpointTv = (TextView) mHeadView.findViewById(R.id.change_pickpoint_tv);
        changePickpointTv.setOnClickListener(this);

        // The header is added as not selectable, so tapping it fires no item click.
        mListView.getRefreshableView().addHeaderView(mHeadView, null, false);
        mAdapter = new NearPointListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setAdapter(mAdapter);
        // With manual refresh only, pull gestures do nothing and the list changes only when the
        // code refetches.
        mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, is used as the index into nearPickPoints because
                // the header takes a position; this relies on the adapter's getItemId returning
                // the data position.
                int i = (int) id;
                LogUtils.e(TAG, "position =" + i);
                setPickUp(i);
            }
        });
    }

    private void setPickUp(final int position) {

        // The id is read before the request, and the same position is reused in the callback to
        // pick the point that gets broadcast.
        String pickupId = nearPickPoints.get(position).get_id();
        DialogHelper.showDefaulteMessageProgressDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pickupId", pickupId);

        HttpUtils.get().url(coreManager.getConfig().SET_PICKUP).params(params).build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        DialogHelper.dismissProgressDialog();
                        // Result code 1 means the server accepted the point; the local user record
                        // is then updated, and the screen moves on only if that database write
                        // succeeds, otherwise a failure toast is shown. Other codes show the
                        // server's message, or a generic server error when the message is empty.
                        if (result.getResultCode() == 1) {
                            User self = coreManager.getSelf();
                            self.setPickupId(pickupId);
                            boolean updatePickUpSuccess = UserDao.getInstance().updateByUser(self);
                            LogUtils.e("updatePickUpSuccess", updatePickUpSuccess + "————————————————");
                            if (updatePickUpSuccess) {
                                toGroupBuyHome(position);
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_set_failed);
                            }
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(mContext, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }
    private void toGroupBuyHome(int position) {
       // The chosen point goes out in a broadcast with action "notify_groupbuy_home" under the
       // "pick_store" extra, then the main screen is started; this activity is not finished, so it
       // stays on the back stack.
       MyPickPoint myPickPoint = nearPickPoints.get(position);
        Intent intent = new Intent();
        intent.putExtra("pick_store", myPickPoint);
        intent.setAction("notify_groupbuy_home");
        sendBroadcast(intent);

        startActivity(new Intent(this, GroupBuyingMainActivity.class));
    }

    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
    }

    private void initData() {
        String mLocation = LocationSp.getInstance(this).getAddress("长沙");
        LogUtils.e("mLocation", mLocation);
        // The header shows the saved address until a search result replaces it in
        // onActivityResult.
        tvCurrentAddress.setText("地址：" + mLocation);

        getNearPickStore();
    }

    private void getNearPickStore() {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().GETNEARPICKSTORE).params(params).build()
                .execute(new ListCallback<MyPickPoint>(MyPickPoint.class) {

                    @Override
                    public void onResponse(ArrayResult<MyPickPoint> result) {

                        DialogHelper.dismissProgressDialog();
                        // Only a success code with non-null data replaces the list; any other
                        // response keeps the previous list and shows no message.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            nearPickPoints = result.getData();
                            afterGetData(nearPickPoints);

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    private void afterGetData(List<MyPickPoint> nearPickPoints) {
        // The cast needs the callback to deliver an ArrayList; any other List type would throw a
        // ClassCastException here.
        mAdapter.setData((ArrayList<MyPickPoint>) nearPickPoints);
    }

    private void initActionbar() {
        getSupportActionBar().hide();
        tvTitle.setText("修改提货点");
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the search launch in onClick, and only result code 99 is handled;
        // the data must then carry a GetPickupsBean under "bean", whose location replaces the
        // header address before the list is fetched again.
        if (requestCode == 1 && resultCode == 99) {
            GetPickupsBean parcelableExtra = data.getParcelableExtra("bean");
            tvCurrentAddress.setText("地址：" + parcelableExtra.getLocation());
            getNearPickStore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            // The header link opens the address search for a result under request code 1.
            case R.id.change_pickpoint_tv:
                Intent intent = new Intent(NearPickPointActivity.this, SearchAdressActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }
}
