/*
 * Shows a service-station home screen: a pull-to-refresh list whose header holds two paged service
 * grids, with recommended cases as the list rows. initView picks the region code, builds the
 * header and wires the listeners. loadDatas then fetches the home data. A pull-down calls
 * getServiceStation, which resets paging and empties the list before reloading everything. A
 * pull-up advances pageIndex and has loadMore append the next page of recommendations. A grid tap
 * reports the service id through saveCase, then opens a pickup screen for type 1, opens a web page
 * for type 0 when it has a URL, and otherwise shows an "under construction" toast.
 */
package com.briretia.weichat.ui.station;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.GridScrollAdapter;
import com.briretia.weichat.adapter.HomeListAdapter;
import com.briretia.weichat.adapter.HomeNavigationModel;
import com.briretia.weichat.bean.HomeSearchBean;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;
import com.briretia.weichat.bean.station.RecommendsBean;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.groupBuying.GroupBuyingMainActivity;
import com.briretia.weichat.ui.groupBuying.NearPickPointActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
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

public class AllServiceActivity extends BaseActivity {
    private Context mContext;
    private ImageView mImageTitleLeft;
    private PullToRefreshListView mListView;
    private TextView mTitleCenter;
    private PageGridView mPageGridView, mPageGridView2;
    private RecyclerView mRecyclerView;
    private LinearLayout mLLMyServer, mLLOptionalServer;
    /**
     * Filled in showHomeInfo and read by position in the two grid click handlers, so they must be
     * the same lists that were handed to the page grids.
     */
    private List<HomeNavigationModel> myServices, selectionServices;
    private HomeListAdapter mAdapter;
    int lines = 0;

    /**
     * Region code sent with both the home-data request and every load-more request; it is resolved
     * once in initView and is not refreshed afterwards.
     */
    private String code;

    private GridScrollAdapter mGridScrollAdapter;
    private View mHeadView;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allservice);
        getSupportActionBar().hide();
        mContext = this;
        initView();
        loadDatas();
    }

    private void initView() {
        // The "CURRENTCODE" store keeps a code per user id; an empty default means nothing was
        // saved for this user, which triggers the fallback below.
        CommonSp commonSp = new CommonSp(mContext, "CURRENTCODE");
        String curncode = commonSp.getValue(coreManager.getSelf().getUserId(), "");
        if (!TextUtils.isEmpty(curncode)) {
            code = curncode;
        } else {
            // Falls back to the hometown code from the local user record, so this line needs a
            // stored record for the current user id.
            code = UserDao.getInstance().getUserByUserId(coreManager.getSelf().getUserId()).getHometownCode();
        }


        //初始化标题
        mImageTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mTitleCenter = (TextView) findViewById(R.id.tv_title_center);

        mInflater = LayoutInflater.from(this);

        // Removes a header left by an earlier initView call so headers do not pile up; on the
        // first call mHeadView is still null and this step is skipped.
        if (mHeadView != null) {
            mListView.getRefreshableView().removeHeaderView(mHeadView);
        }
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        mHeadView = mInflater.inflate(R.layout.head_for_allservice, null);
        // The header is added before the adapter is set and is passed as not selectable, so
        // tapping the header area does not reach the row click listener.
        mListView.getRefreshableView().addHeaderView(mHeadView, null, false);
        // The adapter is built on mHomelist, which is declared near the end of the class but is
        // initialised when the object is created, so it is already non-null here.
        mAdapter = new HomeListAdapter(mContext, mHomelist);
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setAdapter(mAdapter);
        // BOTH enables pull-down to reload from scratch and pull-up to fetch the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getServiceStation();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is raised before the request; loadMore's error path lowers it again,
                // so a failed page is asked for again on the next pull-up. For example, after a
                // reload pageIndex is 0, the first pull-up requests page 1, and if that fails it
                // goes back to 0.
                pageIndex++;
                loadMore();
            }
        });
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id argument is used as an index into the adapter's data instead of position,
                // because position also counts the header row; this only works while the adapter's
                // item ids equal data indexes.
                RecommendsBean bean = (RecommendsBean) mAdapter.getData().get((int) id);
                toDetailPage(bean);
            }
        });

        mPageGridView = (PageGridView) mHeadView.findViewById(R.id.vp_grid_view1);
        mPageGridView2 = (PageGridView) mHeadView.findViewById(R.id.vp_grid_view2);
        mLLMyServer = (LinearLayout) mHeadView.findViewById(R.id.ll_myserver);
        mLLOptionalServer = (LinearLayout) mHeadView.findViewById(R.id.ll_optionalserver);
        mPageGridView.setOnItemClickListener(new PageGridView.OnItemClickListener() {//我的服务
            @Override
            public void onItemClick(int position) {
                // The tap is reported before navigating; the report runs asynchronously and its
                // result is ignored, so it never blocks or changes the navigation.
                saveCase(myServices.get(position).getId());
                if (myServices.get(position).getType() == 1) {//点击去取件点
                    // A user with a non-empty pickup id opens the group-buying screen; anyone else
                    // is sent to find a nearby pickup point.
                    if (!TextUtils.isEmpty(coreManager.getSelf().getPickupId())) {//取件点用户
                        Intent intent = new Intent(mContext, GroupBuyingMainActivity.class);
                        startActivity(intent);
                    } else {//普通用户
                        Intent intent = new Intent(mContext, NearPickPointActivity.class);
                        startActivity(intent);
                    }

                } else if (myServices.get(position).getType() == 0) {//点击加载H5
                    //加载定制的web
                    if (!TextUtils.isEmpty(myServices.get(position).getUrl())) {
                        Intent intent = new Intent(mContext, CustomWebViewActivity.class);
                        intent.putExtra("url", myServices.get(position).getUrl());
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(mContext, "正在建设中，请耐心等待");
                    }
                } else {
                    ToastUtil.showToast(mContext, "正在建设中，请耐心等待");
                }
            }
        });
        mPageGridView2.setOnItemClickListener(new PageGridView.OnItemClickListener() {//精选服务
            @Override
            public void onItemClick(int position) {
                // Routing is the same as for the first grid, but the service is looked up in
                // selectionServices.
                saveCase(selectionServices.get(position).getId());
                if (selectionServices.get(position).getType() == 1) { //点击去取件点
                    if (!TextUtils.isEmpty(coreManager.getSelf().getPickupId())) {//取件点用户
                        Intent intent = new Intent(mContext, GroupBuyingMainActivity.class);
                        startActivity(intent);
                    } else {//普通用户
                        Intent intent = new Intent(mContext, NearPickPointActivity.class);
                        startActivity(intent);
                    }
                } else if (selectionServices.get(position).getType() == 0) { //点击加载H5
                    //加载定制的web
                    if (!TextUtils.isEmpty(selectionServices.get(position).getUrl())) {
                        Intent intent = new Intent(mContext, CustomWebViewActivity.class);
                        intent.putExtra("url", selectionServices.get(position).getUrl());
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(mContext, "正在建设中，请耐心等待");
                    }
                } else {
                    ToastUtil.showToast(mContext, "正在建设中，请耐心等待");
                }
            }
        });
        //标题左侧返回键，绑定返回事件
        mImageTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadDatas() {
        getServiceStation();
    }


    //获取服务站首页的数据
    private void getServiceStation() {
        // The list is emptied and paging is reset before the request, so a failed reload leaves
        // the list empty rather than showing stale rows.
        clearData();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().GETHOMEDATA)
                .params(params)
                .build()
                .execute(new BaseCallback<HomeSiteInfoBean>(HomeSiteInfoBean.class) {
                    @Override
                    public void onResponse(ObjectResult<HomeSiteInfoBean> result) {
                        HomeSiteInfoBean data1 = result.getData();
                        // The refresh indicator is stopped on every response, including ones with
                        // no data, so the spinner never stays visible.
                        mListView.onRefreshComplete();
                        // A response without data or without a site leaves the grids unchanged and
                        // the cleared list empty.
                        if (data1 != null && data1.getSite() != null) {
                            showHomeInfo(data1);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                        mListView.onRefreshComplete();
                    }
                });
    }

    private void clearData() {
        // Paging restarts at 0, so the next pull-up asks for page 1.
        pageIndex = 0;
        // Skips clearData when the adapter is missing or already empty.
        if (mAdapter != null && mAdapter.getData().size() > 0) {
            mAdapter.clearData();
        }
    }

    private void showHomeInfo(HomeSiteInfoBean dataa) {
        dataa.getSite();
        dataa.getStatistics();
        // These fields are replaced here, so later grid taps index into the newest lists.
        myServices = dataa.getMyServices();
        selectionServices = dataa.getSelectionServices();

        List<RecommendsBean> recommends = dataa.getRecommends();
        showMyServices(myServices);
        showSelectionServices(selectionServices);
        showCases(recommends);

    }

    //显示我的服务
    private void showMyServices(List<HomeNavigationModel> myServices) {
        // A null or empty list hides the whole "my services" section instead of showing an empty
        // grid.
        if (myServices != null && myServices.size() > 0) {
            mPageGridView.setData(myServices);
            mLLMyServer.setVisibility(View.VISIBLE);
        } else {
            mLLMyServer.setVisibility(View.GONE);
        }
    }

    //显示精选服务
    private void showSelectionServices(List<HomeNavigationModel> selectionServices) {
        // A null or empty list hides the whole featured-services section in the same way.
        if (selectionServices != null && selectionServices.size() > 0) {
            mPageGridView2.setData(selectionServices);
            mLLOptionalServer.setVisibility(View.VISIBLE);
        } else {
            mLLOptionalServer.setVisibility(View.GONE);
        }
    }

    //显示推荐案例
    private void showCases(List<RecommendsBean> recommendsBeans) {
        // The cast requires getRecommends to return an ArrayList; setData is used here, while
        // paging uses addData to append.
        mAdapter.setData((ArrayList<RecommendsBean>) recommendsBeans);
    }

    //跳转到详情页
    private void toDetailPage(RecommendsBean recommendsBean) {
        // Only type 0 opens a web page; tapping a case of any other type does nothing.
        if (recommendsBean.getType() == 0) {//普通类型 跳转H5
            String url = recommendsBean.getUrl();
            Intent intent = new Intent(mContext, CustomWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * 当用户点击的时候，通知服务器记录这次点击
     */
    private void saveCase(String serviceTypeId) {
        // A null or empty service id is not reported at all.
        if (TextUtils.isEmpty(serviceTypeId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("serviceTypeId", serviceTypeId);
        HttpUtils.get().url(coreManager.getConfig().SAVERECORD)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result1) {
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    private void loadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("keyWords", "");
        // The page number is sent as text alongside the fixed page size of "10".
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().HOMERECOMMENDLIST)
                .params(params)
                .build()
                .execute(new BaseCallback<HomeSearchBean>(HomeSearchBean.class) {
                    @Override
                    public void onResponse(ObjectResult<HomeSearchBean> result) {
                        // The indicator is stopped before the data is handled, so it also stops
                        // when the page turns out to be empty.
                        mListView.onRefreshComplete();
                        HomeSearchBean data = result.getData();
                        handleSearchData(data);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the increment made on pull-up, so the same page is requested
                        // again next time.
                        pageIndex--;
                        mListView.onRefreshComplete();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    private void handleSearchData(HomeSearchBean bean) {
        // A null result appends nothing, but the already advanced pageIndex is kept.
        if (bean == null) {
            return;
        }
        ArrayList<RecommendsBean> recommendsList = (ArrayList<RecommendsBean>) bean.getRecommends();
        // An empty page appends nothing; pageIndex stays advanced, so the next pull-up requests
        // the following page.
        if (recommendsList != null && recommendsList.size() > 0) {
            showData(recommendsList);
        }
    }

    /**
     * 数据展示
     */
    private void showData(ArrayList<RecommendsBean> recommendsList) {

        // Appends to the rows already shown, unlike showCases, which replaces them.
        mAdapter.addData(recommendsList);
    }

    /**
     * Backs HomeListAdapter; the list is created with the object, so initView can use it.
     */
    ArrayList<RecommendsBean> mHomelist = new ArrayList<RecommendsBean>();
    /**
     * Page 0 is the data loaded by getServiceStation; load-more pages count up from 1.
     */
    private int pageIndex = 0;
    private String pageSize = "10";
}
