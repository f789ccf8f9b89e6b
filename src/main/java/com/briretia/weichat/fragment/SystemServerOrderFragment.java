/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server, filtered by a status tab,
 * and lets the user dial a phone number or share an order into a chat. Tab selection, pull-down
 * and an "OREDER_REFRESH" broadcast all go through reFreshData, which resets to page 0 and
 * replaces the list, while pull-up moves to the next page and appends. initDatas builds each
 * request from the shared fields pageIndex, pageSize, order_status and isRefresh, and showData
 * uses isRefresh to choose between replacing and appending. Dialing stores the number in
 * mTelephone first and then checks the CALL_PHONE permission, so call() can run either at once or
 * later from the permission callback.
 */
package com.briretia.weichat.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.Reporter;
import com.briretia.weichat.adapter.SystemServerOrderListAdapter;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.MessageContentBean;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.order.OrderShareMessage;
import com.briretia.weichat.bean.order.SystemServerOrder;
import com.briretia.weichat.bean.order.SystemServerOrderBean;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseEasyFragment;
import com.briretia.weichat.ui.message.ChatActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.TimeUtils;
import com.briretia.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class SystemServerOrderFragment extends BaseEasyFragment implements PermissionUtil.OnRequestPermissionsResultCallbacks, TabLayout.OnTabSelectedListener {
    private PullToRefreshListView mListView;
    /**
     * Zero-based page number sent to the server; it is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int pageIndex = 0;
    private String pageSize = "10";
    /**
     * True when the next response should replace the adapter's data, false when it should be
     * appended; reFreshData and the pull-up handler set it before each request.
     */
    private boolean isRefresh; // 刷新加载动作标识
    ArrayList<SystemServerOrder> mlist = new ArrayList();
    private TabLayout tabClass;
    private LayoutInflater mInflater;
    private TextView tv_nodata;
    private SystemServerOrderListAdapter mAdapter;
    private OrderStateReceiver orderStateReceiver;
    private TextView tvContent;
    private String param;
    private View mHeadView;
    /**
     * Status filter values sent as order_status; initTab attaches each one as the tag of one tab.
     */
    private static final String TAG_ALL = "0";
    private static final String TAG_UNPAY = "1";
    private static final String TAG_PAIED = "2";
    private static final String TAG_HANDING = "3";
    private static final String TAG_REFUNDING = "7";
    /**
     * Current filter, copied from the selected tab's tag; it starts as the all-orders value.
     */
    private String order_status = TAG_ALL;
    private ChatMessage mShareChatMessage;
    private TextView mTvOrderTotalNum;
    private TextView mTvOrderPaiedNum;
    private TextView mTvOrderFinishNum;
    private Context mContext;
    private TextView tv_loading;
    /**
     * Number taken from an adapter row; it is kept in a field so it is still there after the
     * permission request round trip, when call() reads it.
     */
    public String mTelephone;

    public SystemServerOrderFragment() {
    }

    public static SystemServerOrderFragment newInstance(String param) {
        return new SystemServerOrderFragment();
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        mContext = getActivity();
        // initUI runs before initEvent, so the list, adapter and tabs exist before a broadcast can
        // trigger a reload that uses them.
        initUI();
        initEvent();
    }

    private void initEvent() {
        initOrderChangeBroadcastReceiver();
    }

    private void initOrderChangeBroadcastReceiver() {
        if (orderStateReceiver == null) {
            orderStateReceiver = new OrderStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OREDER_REFRESH");// 刷新订单
        // The matching unregister happens in onDestroy.
        getActivity().registerReceiver(orderStateReceiver, intentFilter);
    }

    @Override
    protected void initData() {
        // Selecting the first tab makes the all-orders tag the active filter; initDatas then loads
        // a page using whatever pageIndex and order_status hold at that point.
        tabClass.getTabAt(0).select();
        initDatas();
    }

    protected void initDatas() {
        // The progress dialog shown here is dismissed in both the response and the error callback.
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        params.put("order_status", order_status);
        params.put("type", "2");
        HttpUtils.get().url(coreManager.getConfig().GETSYSTEMORDERS)
                .params(params)
                .build()
                .execute(new BaseCallback<SystemServerOrderBean>(SystemServerOrderBean.class) {

                    @Override
                    public void onResponse(ObjectResult<SystemServerOrderBean> result) {
                        DialogHelper.dismissProgressDialog();
                        mListView.onRefreshComplete();
                        // A result code of 1 is treated as success; any other code shows the
                        // server's message instead of data.
                        if (result.getResultCode() == 1) {
                            showData(result);
                        } else {
                            // A failed load-more undoes the increment made in onPullUpToRefresh,
                            // so the next pull-up asks for the same page again; for example, a
                            // failure on page 2 puts pageIndex back to 1. A refresh is already at
                            // page 0, which is why refreshes and page 0 are excluded.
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
                        // Same page rollback as for a non-success result code, so a network error
                        // also leaves the page position unchanged.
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
        // The list stays hidden until showData finds at least one order in the adapter.
        mListView.setVisibility(View.GONE);
    }

    /**
     * 影射布局控件
     */
    private void findView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tabClass = (TabLayout) findViewById(R.id.tab_class);
    }

    private void initContent() {
        initTab();
        mAdapter = new SystemServerOrderListAdapter(getContext(), mlist);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnCalllistner(new SystemServerOrderListAdapter.OnCalllistner() {
            @Override
            public void onCall(String phone) {
                mTelephone = phone;
                callOperation();
            }
        });
        mAdapter.setOnSendSmslistner(new SystemServerOrderListAdapter.OnSendSmslistner() {
            @Override
            public void onSendSms(SystemServerOrder mSystemServerOrder) {
                sendSmsTo(mSystemServerOrder);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into the adapter's data list.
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
                // Pull-up asks for the next page and marks the response to be appended to the
                // current rows.
                pageIndex++;
                isRefresh = false;
                initDatas();
            }
        });
    }

    /**
     * Builds the status tabs in display order (all, unpaid, paid, processing, refunding), each
     * tagged with the value that becomes order_status.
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
        tab.setText("已付款");
        tab.setTag(TAG_PAIED);
        tabClass.addTab(tab);

        tab = tabClass.newTab();
        tab.setText("处理中");
        tab.setTag(TAG_HANDING);
        tabClass.addTab(tab);

        tab = tabClass.newTab();
        tab.setText("退款中");
        tab.setTag(TAG_REFUNDING);
        tabClass.addTab(tab);
        tabClass.setOnTabSelectedListener(this);
        tabClass.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // order_status is updated before the refresh, so the request sent by reFreshData already
        // uses the newly selected filter.
        order_status = tab.getTag().toString();
        if (mAdapter != null) {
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
     * 重新刷新数据列表
     */
    private void reFreshData() {
        // Going back to page 0 in replace mode makes the next response the whole list for the
        // current filter.
        pageIndex = 0;
        isRefresh = true;
        initDatas();
    }

    private void toOrderDetial(int pos) {
        // The adapter's data is read rather than mlist, because showData updates the list through
        // the adapter's setData and addData.
        SystemServerOrder mSystemServerOrder = (SystemServerOrder) mAdapter.getData().get(pos);
        Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
        intent.putExtra("url", mSystemServerOrder.getDetailUrl());
        intent.putExtra("extra", "1");
        startActivity(intent);
    }

    /**
     * Builds an order-share chat message addressed to the order's buyer, saves it locally, sends
     * it, makes sure a Friend record exists for the buyer, and then opens the chat screen with
     * that record.
     */
    private void sendSmsTo(SystemServerOrder mSystemServerOrder) {
        int buyerUserId = mSystemServerOrder.getAccountId();
        String orderNo = mSystemServerOrder.getOrderId();
        String OrderStatus = mSystemServerOrder.getOrderStatus();
        List<SystemServerOrder.ProductItemsBean> productItems = mSystemServerOrder.getProductItems();

        // The order must have at least one product item: only the first item's name and icon are
        // shared, while goods_num is the count of all items.
        String productName = productItems.get(0).getProductName();
        String productIcon = productItems.get(0).getProductIcon();
        String orderPrice = mSystemServerOrder.getOrderPrice() + "";
        int productsNum = mSystemServerOrder.getProductItems().size();
        long orderTime = mSystemServerOrder.getCreateTime();
        String orderDetails = mSystemServerOrder.getDetailUrl();
        int sellerUserId = mSystemServerOrder.getSellerUserId();
        String shareOrderType = mSystemServerOrder.getType();
        OrderShareMessage msg = new OrderShareMessage();
        msg.setBuyer_id(buyerUserId + "");
        msg.setSeller_id(sellerUserId + "");
        msg.setOrder_num(orderNo);
        msg.setGoods_name(productName);
        msg.setGoods_num(productsNum + "");
        msg.setTotalprice(orderPrice);
        msg.setOrder_status(OrderStatus);
        msg.setOrder_time(orderTime + "");
        msg.setImage_url(productIcon);
        msg.setUrl(orderDetails);
        msg.setModule(shareOrderType);

        // The order is serialized to JSON and stored as a string field inside the content object,
        // which is itself serialized into the message content, so the order JSON ends up nested
        // inside the message JSON.
        String orderShareStr = JSONObject.toJSONString(msg);
        String userId = "" + buyerUserId;
        mShareChatMessage = new ChatMessage();
        // The same type value is set on the message and on its content object.
        mShareChatMessage.setType(92);
        mShareChatMessage.setFromUserId(coreManager.getSelf().getUserId());
        mShareChatMessage.setFromUserName(coreManager.getSelf().getNickName());
        mShareChatMessage.setToUserId(userId);

        MessageContentBean messageContentBean = new MessageContentBean();
        messageContentBean.setContent(getString(R.string.msg_link));
        messageContentBean.setShareOrder(orderShareStr);
        messageContentBean.setType(92);
        String bodyJson = JSONObject.toJSONString(messageContentBean);
        mShareChatMessage.setContent(bodyJson);
        // The packet id is a random UUID with its hyphens removed, giving 32 hex characters.
        mShareChatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        mShareChatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        // The message is stored locally before sending, so it is already in the chat history when
        // the chat screen opens.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(coreManager.getSelf().getUserId(), userId, mShareChatMessage);
        // 发消息
        coreManager.sendChatMessage(userId, mShareChatMessage);
        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), userId);
        // 可能朋友表里没有该好友，插入一个
        if (friend == null) {
            Log.e("msg", "给陌生人发过去的消息");
            // The buyer's name from the order becomes the nickname of the new record, so
            // ChatActivity always receives a non-null friend.
            String mNickName = mSystemServerOrder.getBuyerName();
            String userid = coreManager.getSelf().getUserId();
            friend = FriendDao.getInstance().createNewFriend(userid, userId, mNickName);
        }

        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("friend", friend);
        startActivity(intent);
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
        // Unregisters only when a receiver exists and the fragment still has an activity to
        // unregister it from.
        if (orderStateReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(orderStateReceiver);
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_order_server;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //do noting.
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isShowLoading) {
        //do noting.
    }

    /***
     * 拨打电话操作
     */
    private void callOperation() {
        // With the permission already granted the dialer opens at once; otherwise the request is
        // made with code 1, and the result comes back through onRequestPermissionsResult.
        if (PermissionUtil.checkSelfPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
            try {
                call();
            } catch (Exception e) {
                // A failed dial is shown to the user and also reported with its exception.
                String message = getString(R.string.tip_call_failed);
                ToastUtil.showToast(getActivity(), message);
                Reporter.post(message, e);
            }
        } else {
            PermissionUtil.requestPermissions(getActivity(), 1, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this fragment to PermissionUtil as the callback target for the granted and denied
        // results.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Dials only when every requested permission was granted; the request code is not checked.
        if (isAllGranted) {
            try {
                call();
            } catch (Exception e) {
                String message = getString(R.string.tip_call_failed);
                ToastUtil.showToast(getActivity(), message);
                Reporter.post(message, e);
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllGranted) {
        //do onthing.
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself;
     * with no number stored, nothing happens.
     */
    private void call() {

        if (mTelephone == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + mTelephone);
        intent.setData(data);
        startActivity(intent);
    }

    private void showData(ObjectResult<SystemServerOrderBean> result) {
        List<SystemServerOrder> mList = result.getData().getList();
        result.getData().getStatistics();
        // Replace or append depends on isRefresh as set by the action that sent the request.
        if (isRefresh) {
            mAdapter.setData((ArrayList) mList);
        } else {
            mAdapter.addData((ArrayList) mList);
        }
        // The empty view depends on the adapter's whole data set, not just this page, so an empty
        // later page keeps the list visible.
        if (mAdapter.getData().size() <= 0) {
            mListView.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            tv_nodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the list from page 0 whenever the host activity receives the order-refresh broadcast
     * registered in initOrderChangeBroadcastReceiver.
     */
    private class OrderStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("OREDER_REFRESH")) {
                reFreshData();
            }
        }
    }

}
