/*
 * Shows a shared-content chat message as a card with a title, a module label, an image and an
 * optional brief, and opens the shared link in a web view when tapped. fillData parses a JSON
 * payload from either the message's objectId or its content, fills the views, and caches the link,
 * module and a flag in fields. onRootClick later reads those cached fields, so it acts on
 * whichever message was filled last. Received messages also show an unread dot until the message
 * is read or tapped.
 */
package com.briretia.weichat.view.chatHolder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.ui.tool.DuoWangHeYiWebViewActivity;

class ContentShareViewHolder extends AChatHolderInterface {

    TextView tvGoodsName;
    ImageView ivGoodsPic;
    TextView tvBrief;
    TextView tvModule;
    ImageView ivUnRead;

    /**
     * Set by fillData from the payload's "url". An empty value means a tap only marks the message
     * read.
     */
    private String mIntentUrl;
    private String module;
    /**
     * Holds the raw string from the payload. Only the exact value "1" sends a tap to
     * DuoWangHeYiWebViewActivity.
     */
    private String isDuowangHeyi;

    @Override
    public int itemLayoutId(boolean isMysend) {
        return isMysend ? R.layout.chat_from_item_content_share : R.layout.chat_to_item_content_share;
    }

    @Override
    public void initView(View rowView) {
        tvGoodsName = rowView.findViewById(R.id.tv_goods_name);
        ivGoodsPic = rowView.findViewById(R.id.iv_goods_pic);
        tvBrief = rowView.findViewById(R.id.tv_brief);
        tvModule = rowView.findViewById(R.id.tv_module);
        ivUnRead = rowView.findViewById(R.id.unread_img_view);
        mRootView = rowView.findViewById(R.id.chat_warp_view);

    }

    @Override
    public void fillData(ChatMessage data) {
        JSONObject object ;

        // objectId is used first when it looks like JSON (contains "{"). For example, a null
        // objectId with content "{\"title\":...}" falls through to parsing content.
        if(data.getObjectId() != null && data.getObjectId().contains("{")) {
            object = JSONObject.parseObject(data.getObjectId());
        }else if(data.getContent() != null &&  data.getContent().equals("[链接]")){
            // 内容为[链接]时，分享数据取自objectId
            object = JSONObject.parseObject(data.getObjectId());
        }else {
            object = JSONObject.parseObject(data.getContent());
        }
        String title = object.getString("title");
        String imageUrl = object.getString("imageUrl");
        String content = object.getString("content");

        mIntentUrl = object.getString("url");
        module = object.getString("module");
        isDuowangHeyi = object.getString("isDuowangHeyi");
        if (!TextUtils.isEmpty(title)) {
            tvGoodsName.setText(title);
        }
        if (!TextUtils.isEmpty(module)) {
            tvModule.setText(module);
        }
        // With no image URL, the else branch passes the empty URL to Glide, so the card shows the
        // fallback logo resource instead.
        if (!TextUtils.isEmpty(imageUrl)) {
            AvatarHelper.getInstance().displayImage(imageUrl, ivGoodsPic);
        } else {
            Glide.with(MyApplication.getContext())
                    .load(imageUrl)
                    .placeholder(R.mipmap.logo_993861)
                    .error(R.mipmap.logo_993861).into(ivGoodsPic);
        }
        if (!TextUtils.isEmpty(content)) {
            tvBrief.setText(content);
            tvBrief.setVisibility(View.VISIBLE);
        } else {
            tvBrief.setVisibility(View.GONE);
        }

        // Only received messages track the unread dot. It stays visible until the message has been
        // sent as read.
        if (!isMysend) {
            ivUnRead.setVisibility(data.isSendRead() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onRootClick(View view) {
        // Marks the message read and hides the dot before any navigation, even when there is no
        // URL to open.
        sendReadMessage(mdata);

        ivUnRead.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mIntentUrl)) {

            Intent intent ;
            if((!TextUtils.isEmpty(isDuowangHeyi) && "1".equals(isDuowangHeyi))){
                intent = new Intent(mContext, DuoWangHeYiWebViewActivity.class);
            }else {
                intent = new Intent(mContext, CustomWebViewActivity.class);
            }
            intent.putExtra("url", mIntentUrl);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean enableUnRead() {
        return true;
    }

    @Override
    public boolean enableSendRead() {
        return true;
    }


}
