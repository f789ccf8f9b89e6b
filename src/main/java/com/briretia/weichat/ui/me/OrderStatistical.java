/*
 * Shows a paged list of orders for one period, passed in as the "time" extra and loaded from the
 * order-statistics endpoint with the user's access token. Pull-down resets to page 0 and replaces
 * the list, while pull-up asks for the next page and appends it. A failed request rolls the page
 * counter back. From a row the user can open the order's detail URL in a web view, dial a number
 * handed up by the adapter after a CALL_PHONE check, or share the order as a type 92 card message
 * to the buyer's chat, which is stored, sent and then opened.
 */
package com.briretia.weichat.ui.me;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.message.ChatActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.DateUtils;
import com.briretia.weichat.util.PermissionUtil;
import com.briretia.weichat.util.TimeUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.LogUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 订单统计页面
 */
public class OrderStatistical extends BaseActivity
        implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {
    /**
     * mlist is handed to the adapter at construction; after that the code reads rows only through
     * mAdapter.getData().
     */
    SystemServerOrderListAdapter mAdapter;
    ArrayList<SystemServerOrder> mlist = new ArrayList<>();
    PullToRefreshListView mListView;
    TextView tv_loading;
    TextView tv_nodata;

    private ImageView ivTitleLeft;
    private TextView tvTitle;
    /**
     * Zero-based page number sent as pageIndex; it is raised before a load-more request and
     * lowered again in onError, so a failed page is requested again next time.
     */
    private int pageIndex = 0;
    /**
     * Kept as a String because request parameters go into a String map.
     */
    private String pageSize = "10";
    /**
     * Period from the "time" intent extra; it is sent as the "date" parameter and shown in the
     * title.
     */
    private String time;
    /*
     * 电话号码
     */
    public String mTelephone;

    /**
     * True makes showData replace the adapter data, false makes it append. It starts false, so the
     * first load from onCreate appends to an empty list, which gives the same result as replacing.
     */
    private boolean isRefresh;

    private ChatMessage mShareChatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistical);

        // Views and listeners must exist before initData runs, because its callbacks touch
        // tv_loading and mListView.
        initView();
        initEvent();
        initData();
    }

    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
    }

    private void initView() {
        findView();
        initActionBar();
        initContent();
    }

    private void findView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        ivTitleLeft = findViewById(R.id.iv_title_left);
        tvTitle = findViewById(R.id.tv_title_center);
        tv_nodata = findViewById(R.id.tv_nodata);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        // If the extra is missing, time is null; time + "" then turns it into the string "null"
        // for times_y_m, and the date parameter holds null.
        time = getIntent().getStringExtra("time");
        LogUtils.e("time", time);
        String times_y_m = DateUtils.times_y_m(String.valueOf(time + ""));
        tvTitle.setText("订单统计" + "(" + times_y_m + ")");
    }

    private void initContent() {
        mAdapter = new SystemServerOrderListAdapter(this, mlist);
        mListView.setAdapter(mAdapter);

        // The number is stored in mTelephone before dialing because call() may run later, after a
        // permission request comes back.
        mAdapter.setOnCalllistner(new SystemServerOrderListAdapter.OnCalllistner() {
            @Override
            public void onCall(String tel) {
                mTelephone = tel;
                callOperation();
            }
        });

        mAdapter.setOnSendSmslistner(new SystemServerOrderListAdapter.OnSendSmslistner() {
            @Override
            public void onSendSms(SystemServerOrder data) {
                sendSmsTo(data);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The row id is used directly as an index into the adapter's data list.
                toOrderDetial((int) id);
            }
        });
        mListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //刷新
                        reFreshData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //加载更多
                        pageIndex += 1;
                        isRefresh = false;
                        initData();
                    }
                });
    }

    /**
     * 下拉刷新
     */
    private void reFreshData() {
        // For example, after pages 0 to 2 are loaded, pull-down sets pageIndex to 0, and the reply
        // replaces all 30 rows with the first 10.
        pageIndex = 0;
        isRefresh = true;
        initData();
    }

    protected void initData() {
        // Shown on every request and dismissed in both callbacks.
        DialogHelper.showDefaulteMessageProgressDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        params.put("date", time);
        HttpUtils.get().url(coreManager.getConfig().ORDERSTATISTICS).params(params).build().execute(new BaseCallback<SystemServerOrderBean>(SystemServerOrderBean.class) {
            @Override
            public void onResponse(ObjectResult<SystemServerOrderBean> result) {
                DialogHelper.dismissProgressDialog();
                tv_loading.setVisibility(View.GONE);
                // Called on both paths so the pull indicator stops even when the request fails.
                mListView.onRefreshComplete();
                // A result code of 1 means success; any other code toasts the server message and
                // leaves the list unchanged.
                if (result.getResultCode() == 1) {
                    showData(result);
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                tv_loading.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                // Example: pull-up moves pageIndex from 2 to 3; if that request fails it returns
                // to 2, so the next pull-up asks for page 3 again. The > 0 guard keeps a failed
                // first load at 0.
                if (pageIndex > 0) pageIndex--;
                ToastUtil.showToast(mContext, e.getMessage());
            }
        });
    }

    private void showData(ObjectResult<SystemServerOrderBean> result) {
        final SystemServerOrderBean orderBean = result.getData();

        List<SystemServerOrder> mList = orderBean.getList();

        if (isRefresh) {
            mAdapter.setData((ArrayList<SystemServerOrder>) mList);
        } else {
            mAdapter.addData((ArrayList<SystemServerOrder>) mList);
        }

        // The empty state depends on the adapter's total size after the merge, so an empty later
        // page leaves the existing rows visible.
        if (mAdapter.getData().size() <= 0) {
            mListView.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            tv_nodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * 跳转详情页
     */
    private void toOrderDetial(int position) {
        // The position must fall within the adapter's current data list.
        SystemServerOrder orderDetail = mAdapter.getData().get(position);
        Intent intent = new Intent(mContext, CustomWebViewActivity.class);
        intent.putExtra("url", orderDetail.getDetailUrl());
        intent.putExtra("extra", "1");
        startActivity(intent);
    }

    /**
     * 分享订单至聊天
     */
    private void sendSmsTo(SystemServerOrder tel) {
        OrderShareMessage shareOrder = new OrderShareMessage();

        // The buyer's account id serves as buyer_id and also as the chat recipient.
        int accountId = tel.getAccountId();
        String orderId = tel.getOrderId();
        String orderStatus = tel.getOrderStatus();
        List<SystemServerOrder.ProductItemsBean> productItems = tel.getProductItems();
        // Only the first product's name and icon go into the card; productItems must not be empty,
        // or get(0) throws.
        String productName = productItems.get(0).getProductName();
        String productIcon = productItems.get(0).getProductIcon();
        String orderPrice = "" + tel.getOrderPrice();
        // goods_num is the number of entries in the product list.
        int productsNumber = tel.getProductItems().size();
        long createTime = tel.getCreateTime();
        String detailUrl = tel.getDetailUrl();
        int sellerId = tel.getSellerUserId();
        String orderType = tel.getType();

        shareOrder.setBuyer_id("" + accountId);
        shareOrder.setSeller_id("" + sellerId);
        shareOrder.setOrder_num(orderId);
        shareOrder.setGoods_name(productName);
        shareOrder.setGoods_num("" + productsNumber);
        shareOrder.setTotalprice(orderPrice);
        shareOrder.setOrder_status(orderStatus);
        shareOrder.setOrder_time("" + createTime);
        shareOrder.setImage_url(productIcon);
        shareOrder.setUrl(detailUrl);
        shareOrder.setModule(orderType);

        // The card is serialized with fastjson and then nested as a string inside the content
        // bean's JSON, which becomes the message content.
        String shareOrderToJson = JSONObject.toJSONString(shareOrder);

        String toUserId = "" + accountId;
        mShareChatMessage = new ChatMessage();
        // 订单卡片消息类型
        mShareChatMessage.setType(92);
        mShareChatMessage.setFromUserId(coreManager.getSelf().getUserId());
        mShareChatMessage.setFromUserName(coreManager.getSelf().getNickName());
        mShareChatMessage.setToUserId(toUserId);

        MessageContentBean bean = new MessageContentBean();
        // The same type 92 is repeated inside the content, so code reading only the content JSON
        // also sees the card type.
        bean.setType(92);
        bean.setShareOrder(shareOrderToJson);
        bean.setContent(getString(R.string.msg_link));
        String contentJson = JSONObject.toJSONString(bean);

        mShareChatMessage.setContent(contentJson);
        // A UUID with its dashes removed gives a 32-character hex packet id.
        mShareChatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        mShareChatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        // 保存到数据库
        ChatMessageDao.getInstance().saveNewSingleChatMessage(coreManager.getSelf().getUserId(),
                toUserId, mShareChatMessage);
        // 发送出去
        coreManager.sendChatMessage(toUserId, mShareChatMessage);
        // If no local friend record exists for the buyer, one is created under the buyer's name,
        // so ChatActivity always receives a Friend.
        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), toUserId);
        if (friend == null) {
            Log.e("msg", "给陌生人发过去的消息");
            String nickName = tel.getBuyerName();
            String userId = coreManager.getSelf().getUserId();

            friend = FriendDao.getInstance().createNewFriend(userId, toUserId, nickName);
        }
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("friend", friend);
        startActivity(intent);
    }


    /**
     * 拨打电话
     */
    private void callOperation() {
        // Dials directly only when the permission is already held. Otherwise it requests the
        // permission with request code 1, and the outcome comes back through
        // onRequestPermissionsResult to onPermissionsGranted.
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CALL_PHONE)) {
            try {
                // Any exception while starting the dial screen is shown as a toast and passed to
                // Reporter.
                call();
            } catch (Exception e) {
                String tip = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, tip);
                Reporter.post(tip, e);
            }
        } else {
            PermissionUtil.requestPermissions(this, 1, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to PermissionUtil, which dispatches to onPermissionsGranted or
        // onPermissionsDenied with this activity as the receiver.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Dials only when every requested permission was granted, using the number saved in
        // mTelephone earlier.
        if (isAllGranted) {
            try {
                call();
            } catch (Exception e) {
                String tip = getString(R.string.tip_call_failed);
                ToastUtil.showToast(this, tip);
                Reporter.post(tip, e);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPerms, boolean showGoSetting) {

    }

    private void call() {
        // No number has been chosen yet, so there is nothing to dial.
        if (mTelephone == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // For example, "123" becomes "tel:123"; ACTION_DIAL opens the dialer with that number
        // filled in and does not place the call itself.
        Uri data = Uri.parse("tel:" + mTelephone);
        intent.setData(data);
        startActivity(intent);

    }
}
