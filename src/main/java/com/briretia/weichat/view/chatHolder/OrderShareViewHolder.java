/*
 * Renders an order-share chat bubble from a JSON payload and opens the order's web page on tap.
 * fillData reads the JSON from the message content when it looks like JSON and from objectId
 * otherwise, unwrapping a nested shareOrder string. It stores seller_id and the url in fields that
 * onRootClick reads later. A tap marks the message read and passes an extra value that tells the
 * web page whether the current user is the seller.
 */
package com.briretia.weichat.view.chatHolder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.DateUtils;
import com.briretia.weichat.util.log.LogUtils;

//订单消息

class OrderShareViewHolder extends AChatHolderInterface {

    TextView tvOrderNum; // 订单号
    ImageView ivImageLeft; // 商品图片
    TextView tvGoodsName;// 商品名
    TextView tvGoodsNum; // 商品的数量
    TextView tvTotalPrice; // 合计金额
    TextView tvOrderStatus; // 订单状态
    TextView tvOrderTime; // 下单时间
    TextView tvModule; // 模块名
    ImageView ivUnRead;// 是否已读
    /**
     * Set in fillData and read on click; if it is empty, a tap only marks the message read.
     */
    private String mIntentUrl;

    private String seller_id;
    private String module;
    private String buyer_id;
    private String id;

    @Override
    public void initView(View itemView) {
        tvOrderNum = (TextView) itemView.findViewById(R.id.order_num);
        ivImageLeft = (ImageView) itemView.findViewById(R.id.iv_imageleft);
        tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
        tvGoodsNum = (TextView) itemView.findViewById(R.id.tv_goods_num);
        tvTotalPrice = (TextView) itemView.findViewById(R.id.tv_totalprice);
        tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
        tvOrderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
        tvModule = (TextView) itemView.findViewById(R.id.tv_module);
        ivUnRead = (ImageView) itemView.findViewById(R.id.unread_img_view);
        mRootView = itemView.findViewById(R.id.chat_warp_view);

    }

    @Override
    public void fillData(ChatMessage message) {
        JSONObject jsonObject;
        // Content is used only when it is non-null and contains a brace. For example, plain text
        // content "hi" falls back to objectId.
        if (message.getContent() != null && message.getContent().contains("{")) {
            jsonObject = JSONObject.parseObject(message.getContent());
        } else {
            jsonObject = JSONObject.parseObject(message.getObjectId());
        }
        // When the order is nested as a JSON string under shareOrder, that string is parsed again
        // and replaces the outer object, so every key below is read from the inner order.
        if (jsonObject.containsKey("shareOrder")) {
            jsonObject = JSONObject.parseObject(jsonObject.getString("shareOrder"));
        }
        String order_num = jsonObject.getString("order_num");
        String image_url = jsonObject.getString("image_url");
        String goods_name = jsonObject.getString("goods_name");
        String goods_num = jsonObject.getString("goods_num");
        String totalprice = jsonObject.getString("totalprice");
        String order_status = jsonObject.getString("order_status");
        String order_time = jsonObject.getString("order_time");
        buyer_id = jsonObject.getString("buyer_id");
        seller_id = jsonObject.getString("seller_id");
        module = jsonObject.getString("module");
        mIntentUrl = jsonObject.getString("url");
        // Each view is set only for a non-empty field and otherwise keeps its current value. Count
        // and total get fixed labels: goods_num 3 shows 共3件商品, and totalprice 12.5 shows 合计¥12.5.
        if (!TextUtils.isEmpty(order_num)) {
            tvOrderNum.setText("订单号：" + order_num);
        }
        if (!TextUtils.isEmpty(module)) {
            tvModule.setText(module);
        }

        if (!TextUtils.isEmpty(image_url)) {
            AvatarHelper.getInstance().displayImage(image_url, ivImageLeft);
        }
        if (!TextUtils.isEmpty(goods_name)) {
            tvGoodsName.setText(goods_name);
        }
        if (!TextUtils.isEmpty(goods_num)) {
            tvGoodsNum.setText("共" + goods_num + "件商品");
        }
        if (!TextUtils.isEmpty(totalprice)) {
            tvTotalPrice.setText("合计¥" + totalprice);
        }
        if (!TextUtils.isEmpty(order_status)) {
            tvOrderStatus.setText(order_status);
        }
        if (!TextUtils.isEmpty(order_time)) {
            // The raw order_time string goes through DateUtils.timeS, and that result is what is
            // displayed.
            String time = DateUtils.timeS(order_time);
            tvOrderTime.setText(time);
        }

        // The unread dot is shown only for received messages and is hidden once the message is
        // send-read.
        if (!isMysend) {
            ivUnRead.setVisibility(message.isSendRead() ? View.GONE : View.VISIBLE);

        }
    }

    @Override
    protected void onRootClick(View view) {
        sendReadMessage(this.mdata);
        this.ivUnRead.setVisibility(View.GONE);
        // extra becomes "1" only when the current user id equals seller_id; a null seller_id
        // leaves it "0", because equals returns false for null.
        String extra="0";
        String userid = CoreManager.getSelf(this.mContext).getUserId();
        if (userid.equals(seller_id)){
            extra="1";
        }
        LogUtils.e("userid",CoreManager.getSelf(this.mContext).getUserId());
        LogUtils.e("seller_id",seller_id+"+++++++");
        // Without a url the tap still marks the message read, but nothing opens.
        if (!TextUtils.isEmpty(mIntentUrl)) {
            Intent intent = new Intent(mContext, CustomWebViewActivity.class);
            intent.putExtra("url", mIntentUrl);
            intent.putExtra("extra", extra);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean enableUnRead() {
        return true;
    }

    @Override
    public int itemLayoutId(boolean isMysend) {
        // Messages sent by this user use the from order layout; received messages use the to
        // layout.
        return isMysend ? R.layout.chat_from_item_order : R.layout.chat_to_item_order;
    }
}
