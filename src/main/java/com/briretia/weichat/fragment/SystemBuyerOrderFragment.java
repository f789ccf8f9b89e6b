/*
 * Shows the current user's system orders as a buyer in a pull-to-refresh list, filtered by an
 * order-status tab. Selecting a tab stores its tag in order_status, clears the adapter and reloads
 * from page 0. Pulling up increments pageIndex and appends the next page, while pulling down or an
 * OREDER_REFRESH broadcast resets to page 0. Every load goes through initDatas, whose callback
 * either replaces or appends rows according to isRefresh and rolls pageIndex back on failure. Row
 * actions open the order's detail page in a web view, open a chat with the seller, or dial the
 * seller's phone once the CALL_PHONE permission is held.
 */
package com.briretia.weichat.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.adapter.SystemBuyerOrderListAdapter;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.order.SystemBuyerOrder;
import com.briretia.weichat.bean.order.SystemBuyerOrderBean;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseEasyFragment;
import com.briretia.weichat.ui.message.ChatActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 买家系统订单列表，按订单状态分页签显示
 */
public class SystemBuyerOrderFragment extends BaseEasyFragment implements
        PermissionUtil.OnRequestPermissionsResultCallbacks, TabLayout.OnTabSelectedListener {

    /**
     * UI
     **/
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * 数据
     **/
    private SystemBuyerOrderListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private TextView tvContent, tv_loading, tv_nodata;
    private TabLayout tabClass;


    /**
     * Zero-based page number sent as pageIndex; reset to 0 by reFreshData and advanced by one on
     * each pull-up.
     */
    private int pageIndex = 0;
    /**
     * True when the pending request should replace the list, false when it should append; read in
     * showData and in the failure rollback.
     */
    private boolean isRefresh;
    /**
     * Page size sent with every request, kept as a string because it goes straight into the query
     * map.
     */
    private String pageSize = "10";
    /**
     * Backing list handed to the adapter when it is created.
     */
    ArrayList<SystemBuyerOrder> mlist = new ArrayList<SystemBuyerOrder>();
    private OrderStateReceiver orderStateReceiver;

    private String param;
    /**
     * Status tag of the selected tab, sent as order_status; starts at TAG_ALL, matching the first
     * tab.
     */
    private String order_status = "0";
    /**
     * Tags attached to the tabs in initTab and passed to the server unchanged as order_status
     * values; the numbers are not consecutive.
     */
    private static final String TAG_ALL = "0";
    private static final String TAG_UNPAY = "1";
    private static final String TAG_HANDING = "3";
    private static final String TAG_COMPLETE = "4";
    private static final String TAG_CANCEL = "5";
    private static final String TAG_REFUNDING = "7";

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_order_buyer;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        mContext = getActivity();
        // initUI must run first: it looks up the views and builds the tabs and adapter that the
        // later calls use.
        initUI();
        initEvent();

    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isLazyLoad) {

    }

    public static SystemBuyerOrderFragment newInstance(
            String param) {
        SystemBuyerOrderFragment fragment = new SystemBuyerOrderFragment();
        return fragment;
    }

    private void initEvent() {
        initOrderChangeBroadcastReceiver();
    }

    private void initOrderChangeBroadcastReceiver() {
        // Reuses an existing receiver instead of creating another instance; the registration
        // itself is undone in onDestroy.
        if (orderStateReceiver == null) {
            orderStateReceiver = new OrderStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OREDER_REFRESH");
        getActivity().registerReceiver(orderStateReceiver, intentFilter);
    }

    private class OrderStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any OREDER_REFRESH broadcast reloads from page 0 of the current tab, so an order
            // change made elsewhere shows up here.
            if (intent.getAction().equals("OREDER_REFRESH")) {
                reFreshData();
            }
        }
    }

    /**
     * 数据源
     **/
    @Override
    protected void initData() {
        // Makes the first tab, all orders, the current one, then loads with the current
        // order_status, which starts at TAG_ALL.
        tabClass.getTabAt(0).select();
        initDatas();
    }

    protected void initDatas() {
        // A progress dialog is shown for every load and dismissed in both the response and error
        // callbacks.
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Example: after two pull-ups from a fresh load this sends pageIndex 2 with pageSize 10.
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        params.put("order_status", order_status);
        params.put("type", "1");
        HttpUtils.get().url(coreManager.getConfig().GETSYSTEMORDERS)
                .params(params)
                .build()
                .execute(new BaseCallback<SystemBuyerOrderBean>(SystemBuyerOrderBean.class) {
                    @Override
                    public void onResponse(ObjectResult<SystemBuyerOrderBean> result) {
                        DialogHelper.dismissProgressDialog();
                        // Ends the pull-to-refresh animation whatever the outcome, so the list can
                        // be pulled again.
                        mListView.onRefreshComplete();
                        // Result code 1 is treated as success; any other code shows the server's
                        // message instead.
                        if (result.getResultCode() == 1) {
                            showData(result);
                        } else {
                            // A failed pull-up undoes its pageIndex++ so the next pull asks for
                            // the same page again; for example, a failure while loading page 3
                            // leaves pageIndex at 2. Refreshes are already at 0 and are left
                            // alone.
                            if (!isRefresh && pageIndex > 0) {
                                pageIndex--;
                            }
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        mListView.onRefreshComplete();
                        // Same rollback as for a non-success result code, so a network error also
                        // leaves the page count unchanged.
                        if (!isRefresh && pageIndex > 0) {
                            pageIndex--;
                        }
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });
    }

    private void initUI() {
        findView();
        initContent();
        // The list stays hidden until showData finds at least one row.
        mListView.setVisibility(View.GONE);
    }

    private void findView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tabClass = (TabLayout) findViewById(R.id.tab_class);
    }

    private void initContent() {
        initTab();
        mAdapter = new SystemBuyerOrderListAdapter(getActivity(), mlist);
        mListView.setAdapter(mAdapter);
        // The adapter reports a phone number; it is kept in mTelephone because dialing may have to
        // wait for a permission result.
        mAdapter.setOnCalllistner(new SystemBuyerOrderListAdapter.OnCalllistner() {
            @Override
            public void onCall(String telephone) {
                mTelephone = telephone;
                callOperation();
            }
        });
        mAdapter.setOnSendSmslistner(new SystemBuyerOrderListAdapter.OnSendSmslistner() {
            @Override
            public void onSendSms(SystemBuyerOrder order) {
                sendSmsTo(order);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into the adapter's data.
                toOrderDetial((int) id);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reFreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances the page before loading and marks the load as an append; initDatas
                // rolls this back if the request fails.
                pageIndex++;
                isRefresh = false;
                initDatas();
            }
        });
    }

    /**
     * Tab order fixes the index used by initData: index 0 is the all-orders tab.
     */
    private void initTab() {
        TabLayout.Tab tab = tabClass.newTab();
        tab.setText("全部");
        tab.setTag(TAG_ALL);
        tabClass.addTab(tab);
        tab = tabClass.newTab();
        tab.setText("未付款");
        tab.setTag(TAG_UNPAY);
        tabClass.addTab(tab);
        tab = tabClass.newTab();
        tab.setText("处理中");
        tab.setTag(TAG_HANDING);
        tabClass.addTab(tab);
        tab = tabClass.newTab();
        tab.setText("已完成");
        tab.setTag(TAG_COMPLETE);
        tabClass.addTab(tab);
        tab = tabClass.newTab();
        tab.setText("已取消");
        tab.setTag(TAG_CANCEL);
        tabClass.addTab(tab);
        tab = tabClass.newTab();
        tab.setText("退款中");
        tab.setTag(TAG_REFUNDING);
        tabClass.addTab(tab);
        // The listener is set after all tabs are added, so adding them fires no selection callback
        // here.
        tabClass.setOnTabSelectedListener(this);
        tabClass.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag set in initTab gives the status string sent to the server.
        order_status = tab.getTag().toString();
        if (mAdapter != null) {
            // Clears rows right away so the previous tab's orders do not show while the new page
            // loads.
            mAdapter.clearData();
        }
        reFreshData();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Shared by pull-down, tab changes and the broadcast: restart at page 0 and replace the list.
     */
    private void reFreshData() {
        pageIndex = 0;
        isRefresh = true;
        initDatas();
    }

    private void toOrderDetial(int position) {
        // Opens the order's own detail URL in the in-app web view.
        SystemBuyerOrder order = (SystemBuyerOrder) mAdapter.getData().get(position);
        Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
        intent.putExtra("url", order.getDetailUrl());
        intent.putExtra("extra", "0");
        startActivity(intent);
    }

    private void sendSmsTo(SystemBuyerOrder order) {
        // The seller id is turned into a string to match the id form FriendDao takes.
        String sellerId = "" + order.getSellerUserId();
        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), sellerId);
        // With no stored friend record for the seller, one is created from the order's seller name
        // so the chat screen has a Friend to open.
        if (friend == null) {
            String nick = order.getSellerName();
            String userId = coreManager.getSelf().getUserId();
            friend = FriendDao.getInstance().createNewFriend(userId, sellerId, nick);
        }
        Intent chatIntent = new Intent(getContext(), ChatActivity.class);
        chatIntent.putExtra("friend", friend);
        startActivity(chatIntent);
    }


    /**
     * 联系卖家
     */
    public String mTelephone;


    private void callOperation() {
        // With the permission already held the dialer opens at once; otherwise the result comes
        // back through onRequestPermissionsResult and onPermissionsGranted, which then dial.
        if (PermissionUtil.checkSelfPermissions(getActivity(),
                Manifest.permission.CALL_PHONE)) {
            // 已经有了CALL_PHONE权限
            try {
                call();
            } catch (Exception e) {
                String err = getString(R.string.tip_call_failed);
                ToastUtil.showToast(getActivity(), err);
                Reporter.post(err, e);
            }
        } else {
            // 申请CALL_PHONE权限
            PermissionUtil.requestPermissions(getActivity(), 1, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtil, passing this fragment as the target for
        // onPermissionsGranted and onPermissionsDenied.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Only when every requested permission is granted is the number in mTelephone dialed; the
        // request code is not checked.
        if (isAllGranted) {// 申请的权限全部允许
            try {
                call();
            } catch (Exception e) {
                String err = getString(R.string.tip_call_failed);
                ToastUtil.showToast(getActivity(), err);
                Reporter.post(err, e);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
    }

    private void call() {
        // No number stored yet means there is nothing to dial.
        if (mTelephone == null) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + mTelephone);
        intent.setData(data);
        startActivity(intent);
    }

    private void showData(ObjectResult<SystemBuyerOrderBean> result) {
        List<SystemBuyerOrder> list = result.getData().getList();
        // Example: a refresh returning 10 orders replaces the rows with those 10; a following page
        // of 4 appends them for 14 in total.
        if (isRefresh) {
            mAdapter.setData((ArrayList<SystemBuyerOrder>) list);
        } else {
            mAdapter.addData((ArrayList<SystemBuyerOrder>) list);
        }
        // Shows the no-data text instead of the list when the adapter ends up empty, such as a tab
        // with no orders.
        if (mAdapter.getData().size() <= 0) {
            mListView.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            tv_nodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initOrderChangeBroadcastReceiver so the activity no longer
        // delivers broadcasts to this fragment.
        getActivity().unregisterReceiver(orderStateReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
