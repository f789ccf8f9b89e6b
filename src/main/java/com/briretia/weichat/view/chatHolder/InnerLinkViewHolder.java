/*
 * Renders a chat bubble for a link or location card whose title, url, image and coordinates come
 * as JSON in the message content. fillData parses that JSON, shows the title behind a localized
 * link tag, and loads the image, or a browser icon, with Glide. It keeps the url and coordinates
 * in fields. onRootClick marks the message read and, depending on the message type, opens either
 * the map screen with the stored coordinates or the stored url in a web view.
 */
package com.briretia.weichat.view.chatHolder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.InternationalizationHelper;
import com.briretia.weichat.ui.map.MapActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.view.RoundView;

import org.json.JSONObject;

class InnerLinkViewHolder extends AChatHolderInterface {
    TextView tvAddress;
    RoundView ivAddress;
    String mCurrtUrl;
    double mLatitude, mLongitude;

    @Override
    public void initView(View view) {
        tvAddress = (TextView) view.findViewById(R.id.chat_address_tv);
        ivAddress = (RoundView) view.findViewById(R.id.chat_address_image);
        mRootView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void fillData(ChatMessage xmppMessage) {
        try {
            String strContent = xmppMessage.getContent();
            // org.json's getString throws when a key is absent, so a missing title, url or img
            // jumps to the catch and skips every later step, including reading the coordinates and
            // loading the image.
            JSONObject jsonObject = new JSONObject(strContent);
            String tempTxt = jsonObject.getString("title");
            mCurrtUrl = jsonObject.getString("url");
            String linkPic = jsonObject.getString("img");
            // A location's coordinates come with it; 0 when the content has none.
            mLatitude = jsonObject.optDouble("latitude", 0);
            mLongitude = jsonObject.optDouble("longitude", 0);
            tvAddress.setText("[" + InternationalizationHelper.getString("JXLink") + "] " + tempTxt);
            // An img key that is present but empty passes getString, and this check then swaps in
            // the bundled browser icon instead.
            if (!TextUtils.isEmpty(linkPic)) {
                Glide.with(MyApplication.getContext()).load(linkPic)
                        .fitCenter()
                        .into(ivAddress);
            } else {
                Glide.with(MyApplication.getContext()).load(R.drawable.browser)
                        .fitCenter()
                        .into(ivAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRootClick(View v) {
        sendReadMessage(mdata);
        ivUnRead.setVisibility(View.GONE);
        // Type 4 messages go to the map, which receives the object id as its address text together
        // with the coordinates kept by fillData; every other type opens the url.
        if (mdata.getType() == 4) {
            Intent i = new Intent(mContext, MapActivity.class);
            i.putExtra("latitude", mLatitude);
            i.putExtra("longitude", mLongitude);
            i.putExtra("address", mdata.getObjectId());
            mContext.startActivity(i);
            return;
        }
        Intent intent = new Intent(mContext, CustomWebViewActivity.class);
        intent.putExtra("url", mCurrtUrl);
        mContext.startActivity(intent);
    }

    private void fillLinkData(String objectId) {
    }

    /**
     * enabled unRead
     */
    @Override
    public boolean enableUnRead() {
        return true;
    }

    @Override
    public int itemLayoutId(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_innerlink : R.layout.chat_to_item_innerlink;
    }
}
