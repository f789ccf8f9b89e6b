/*
 * Runs the group-buying home screen: a title bar showing the current pickup point, a search entry,
 * and a TabLayout bound to a ViewPager with one tab per goods type. On activity creation it
 * registers a receiver for the "notify_groupbuy_home" broadcast, binds views, then sends two GET
 * requests: one resolves the user's pickup point to set the title, the other loads goods types
 * into the list behind the pager. The progress dialog opened in onCreate is closed only by the
 * goods-type request, and the receiver registered in init is unregistered in onDestroy.
 */
package com.briretia.weichat.fragment.groupBuying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.adapter.groupBuying.MyViewPageAdapter;
import com.briretia.weichat.bean.area.MyPickPoint;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoodsType;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.search.GroupBuySearchActivity;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.util.log.LogUtils;
import com.briretia.weichat.view.MProgressDialog;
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

public class GroupBuyingHomeFragment extends EasyFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvTitleLeft;
    private MyViewPageAdapter myViewPageAdapter;
    /**
     * Goods types fetched by initTitle; this list is handed to the adapter in findView, so
     * appending to it and notifying the adapter is how tabs appear. It starts empty, so the pager
     * has no pages until that request succeeds.
     */
    private List<GroupBuyGoodsType> groupBuyGoodsTypes = new ArrayList<>();
    private RelativeLayout rlSearch;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isSavedInstance) {
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog opens before any view exists and stays up until initTitle's callback
        // dismisses it, whether the result code is 1, something else, or the request fails.
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
    }

    private void dissDialog() {
        if (mDialog.isShowing()) {
            mDialog.cancel();
            mDialog.dismiss();
        }
    }

    /**
     * Order matters: initView must bind tvTitleLeft and build the adapter before initData, because
     * initActionBarData and both request callbacks write to them.
     */
    private void init() {
        mContext = getActivity();
        registerRefreshBroadCast();
        initView();
        initData();
    }

    /**
     * The receiver is registered on the host activity, and onDestroy unregisters it from that same
     * activity, so each init is paired with one onDestroy.
     */
    private void registerRefreshBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notify_groupbuy_home");
        getActivity().registerReceiver(mUpdateReceiver, intentFilter);
    }

    /**
     * Ignores intents with an empty action or without a MyPickPoint "pick_store" extra; otherwise
     * only the title text changes and the goods tabs are not reloaded.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("notify_groupbuy_home")) {
                MyPickPoint myPickPoint = (MyPickPoint) intent.getSerializableExtra("pick_store");
                if (myPickPoint != null) {
                    refresh(myPickPoint);
                }
            }
        }
    };

    /**
     * Only the displayed name is updated; no request is sent and nothing else about the chosen
     * point is kept.
     */
    private void refresh(MyPickPoint myPickPoint) {
        tvTitleLeft.setText(myPickPoint.getName());
    }

    private void initView() {
        findView();
        initEvent();
    }

    private void findView() {
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
        //初始化适配器
        myViewPageAdapter = new MyViewPageAdapter(getChildFragmentManager(), groupBuyGoodsTypes);
        // setupWithViewPager makes the TabLayout take its tabs from the adapter's pages, so the
        // tabs follow the goods-type list each time the adapter is notified.
        viewPager.setAdapter(myViewPageAdapter);
        //TabLayout和ViewPager做联动
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to five pages on each side of the current one alive; with tab 0 selected, pages
        // 0 through 5 stay created and switching among nearby tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(5);
    }


    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
    }

    private void initData() {
        initActionBarData();
        initTitle();
    }

    /**
     * Sets the title twice: first from the district name stored in LocationSp, then, if the pickup
     * request returns result code 1 with data, the pickup point's name replaces it; on any failure
     * the district name stays and a toast is shown.
     */
    private void initActionBarData() {
        String mDistrictName = LocationSp.getInstance(getContext()).getDistrictName("长沙");
        LogUtils.e("mDistrictName",mDistrictName);
        tvTitleLeft.setText(mDistrictName);
        // The pickup id comes from the signed-in user and is sent as the id parameter along with
        // the access token.
        String pickupId = coreManager.getSelf().getPickupId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", pickupId);
        HttpUtils.get().url(coreManager.getConfig().GET_PICKUP_BY_ID)
                .params(params)
                .build()
                .execute(new BaseCallback<MyPickPoint>(MyPickPoint.class) {

                    @Override
                    public void onResponse(ObjectResult<MyPickPoint> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            tvTitleLeft.setText(result.getData().getName());
                        } else {
                            // Prefers the server's own message; an empty or null message falls
                            // back to the generic server-error string.
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Only this request closes the progress dialog, so the spinner lasts as long as the tab data
     * takes to load, not the title request.
     */
    private void initTitle() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().GROUPBUY_GOODSTYPE)
                .params(params)
                .build()
                .execute(new ListCallback<GroupBuyGoodsType>(GroupBuyGoodsType.class) {

                    @Override
                    public void onResponse(ArrayResult<GroupBuyGoodsType> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // addAll appends rather than replaces, so this relies on initTitle
                            // running once per view; a second run would add each type again as
                            // extra tabs.
                            groupBuyGoodsTypes.addAll(result.getData());
                            myViewPageAdapter.notifyDataSetChanged();
                        }
                        // Dismissed even when the result code is not 1, in which case the pager
                        // stays empty and no toast is shown.
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("EEEEEEEEE" + System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back icon and the search bar are handled here; their listeners are set in
        // initEvent.
        switch (v.getId()) {
            case R.id.iv_title_left:
                getActivity().finish();
                break;
            case R.id.rl_search:
                Intent intent = new Intent(mContext, GroupBuySearchActivity.class);
                // The search screen receives a fixed "searchkey" string extra, not any text
                // entered on this screen.
                intent.putExtra("searchkey", "请输入关键字");
                startActivity(intent);
                break;
        }
    }

    /**
     * 注意注销广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mUpdateReceiver);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_group_buying_home;
    }

    ImageView ivTitleLeft;
    private MProgressDialog mDialog;
    /**
     * Set in init to the host activity and used for toasts and for the search intent.
     */
    private Context mContext;
}
