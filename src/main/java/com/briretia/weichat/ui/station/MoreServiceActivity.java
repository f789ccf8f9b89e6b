/*
 * Shows a four-column grid of services supplied by the launching Intent: a parcelable list under
 * "MORE" and a name string under "serviceStaionNme". onCreate reads both extras before initView
 * and loadDatas, because showHomeInfo builds the grid adapter from them. initView resolves the
 * region code in the same way as the home screen, fixes the title and wires the back button.
 * loadDatas binds the passed-in list directly, without any network request of its own.
 */
package com.briretia.weichat.ui.station;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.adapter.GridScrollAdapter;
import com.briretia.weichat.adapter.HomeNavigationModel;
import com.briretia.weichat.adapter.ServiceGrideViewAdapter;
import com.briretia.weichat.bean.station.RecommendsBean;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.ToastUtil;
import com.wihaohao.PageGridView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MoreServiceActivity extends BaseActivity {
    private Context mContext;
    private ImageView mImageTitleLeft;
    private RecyclerView mListView;
    private TextView mTitleCenter;
    private PageGridView mPageGridView, mPageGridView2;
    private RecyclerView mRecyclerView;
    private LinearLayout mLLMyServer, mLLOptionalServer;
    private List<AllServiceItemBean.ServiersBean> myServices;
    int lines = 0;
    private String code;
    private ServiceGrideViewAdapter mAdapter;
    private GridScrollAdapter mGridScrollAdapter;
    private LayoutInflater mInflater;
    private int pageIndex = 0;
    private String pageSize = "10";
    ArrayList<RecommendsBean> mHomelist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreservice);
        getSupportActionBar().hide();
        // The extras must be read before loadDatas runs; if "MORE" is absent, allServices is null
        // and is passed to the adapter as it is.
        allServices = getIntent().getParcelableArrayListExtra("MORE");
        serviceStaionNme = getIntent().getStringExtra("serviceStaionNme");
        mContext = this;
        initView();
        loadDatas();
    }

    /**
     * Set from the launching Intent in onCreate and handed to the grid adapter in showHomeInfo.
     */
    private ArrayList<HomeNavigationModel> allServices;
    private String serviceStaionNme;

    private void initView() {
        // Uses the per-user code from the "CURRENTCODE" store, falling back to the hometown code
        // of the local user record.
        CommonSp commonSp = new CommonSp(mContext, "CURRENTCODE");
        String curncode = commonSp.getValue(coreManager.getSelf().getUserId(), "");
        if (!TextUtils.isEmpty(curncode)) {
            code = curncode;
        } else {
            code = UserDao.getInstance().getUserByUserId(coreManager.getSelf().getUserId()).getHometownCode();
        }

        //初始化标题
        mImageTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mTitleCenter.setText("更多服务");

        mInflater = LayoutInflater.from(this);

        mListView = (RecyclerView) findViewById(R.id.rv_list);

        //标题左侧返回键，绑定返回事件
        mImageTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadDatas() {
        // The grid is filled straight from the list the caller passed in.
        showHomeInfo();
    }


    //获取全部服务列表
    private void getServiceStation() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", code);
        // Requests the full service list for the current token and region code; on failure it
        // shows a network-error toast.
        HttpUtils.get().url(coreManager.getConfig().GETALLSERVICELIST)
                .params(params)
                .build()
                .execute(new BaseCallback<AllServiceItemBean>(AllServiceItemBean.class) {
                    @Override
                    public void onResponse(ObjectResult<AllServiceItemBean> result) {
                        AllServiceItemBean data1 = result.getData();
                        if (data1 != null) {
                            data1.getServiers();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    private void showHomeInfo() {
        // The adapter gets the station name and the list in its constructor, and the list is
        // handed over again through setData below.
        mAdapter = new ServiceGrideViewAdapter(mContext, serviceStaionNme, allServices);
        // Four columns per row; for example, 10 services lay out as rows of 4, 4 and 2.
        mListView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mListView.setAdapter(mAdapter);
        mAdapter.setData(allServices);
    }


}
