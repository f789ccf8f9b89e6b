/*
 * Renders a chat bubble for a shared product whose details arrive as a JSON string in the
 * message's object id. initView caches the card's views. fillData parses the JSON, fills the
 * views, and keeps the id, link, share type and goods type in fields. onRootClick reads those
 * fields to decide where a tap leads, so fillData must have run first. Goods type "share_goods"
 * opens the native detail screen by id, and "share_goods_h5" opens the link in a web view.
 */
package com.briretia.weichat.view.chatHolder;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.helper.AvatarHelper;
import com.briretia.weichat.ui.groupBuying.GroupBuyGoodDetialActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;

/*
* 分享商品
*
* */
class GoodsShareViewHolder extends AChatHolderInterface {
    /**
     * These are filled by fillData and read only by onRootClick, so a tap acts on whatever the
     * most recently bound message carried.
     */
    private String mIntentUrl, id, goodsType, module;
    private String shareType;
    TextView tvGoodsName, tvPrice, tvOldPrice, tvSaleNum, tvModule;
    ImageView ivGoodsPic, ivUnRead;

    @Override
    public void initView(View view) {
        tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
        ivGoodsPic = (ImageView) view.findViewById(R.id.iv_goods_pic);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvOldPrice = (TextView) view.findViewById(R.id.tv_old_price);
        tvSaleNum = (TextView) view.findViewById(R.id.tv_salenum);
        tvModule = (TextView) view.findViewById(R.id.tv_module);
        ivUnRead = (ImageView) view.findViewById(R.id.unread_img_view);

        mRootView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void fillData(ChatMessage xmppMessage) {
        // fastjson's getString gives null for a missing key, and the TextUtils.isEmpty checks
        // below treat null the same as an empty value, leaving that view untouched.
        JSONObject jsonObject = JSONObject.parseObject(xmppMessage.getObjectId());
        String goodsName = jsonObject.getString("goodsname");
        String goodsPicUrl = jsonObject.getString("imageUrl");
        String price = jsonObject.getString("price");
        String oldPrice = jsonObject.getString("oldprice");
        mIntentUrl = jsonObject.getString("url");

        String saleNum = jsonObject.getString("saledNum");
        String totalNum = jsonObject.getString("totalNum");

        id = jsonObject.getString("id");
        shareType = jsonObject.getString("shareType");
        goodsType = jsonObject.getString("goodsType");
        module = jsonObject.getString("module");

        if (!TextUtils.isEmpty(goodsName)) {
            tvGoodsName.setText(goodsName);
        }
        if (!TextUtils.isEmpty(module)) {
            tvModule.setText(module);
        }
        if (!TextUtils.isEmpty(goodsPicUrl)) {
            AvatarHelper.getInstance().displayImage(goodsPicUrl, ivGoodsPic);
        }

        if (!TextUtils.isEmpty(price)) {
            tvPrice.setText(price);
        }
        // Only the old price gets the currency sign here; the current price is shown exactly as it
        // was sent.
        if (!TextUtils.isEmpty(oldPrice)) {
            tvOldPrice.setText("¥"+oldPrice);
        }
        tvOldPrice.getPaint().setAntiAlias(true);//抗锯齿
        //设置中划线
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Both counts must be present; the remaining stock is their difference, so totalNum "100"
        // and saledNum "30" give "已售30份剩余70份".
        if (!TextUtils.isEmpty(totalNum) && !TextUtils.isEmpty(saleNum)) {
            int restNum = Integer.parseInt(totalNum) - Integer.parseInt(saleNum);
            tvSaleNum.setText(("已售" + saleNum) + ("份剩余" + restNum) + "份");
        }
        // The unread dot applies only to received messages and shows until the message is marked
        // as read.
        if (!isMysend) {
            ivUnRead.setVisibility(xmppMessage.isSendRead() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onRootClick(View v) {
        // The read receipt goes out and the dot is hidden before any check, so even a card with no
        // share type counts as read once tapped.
        sendReadMessage(mdata);
        ivUnRead.setVisibility(View.GONE);
        if (TextUtils.isEmpty(shareType)) {
            return;
        }
        // Any goods type other than these two, or a missing id or url for the matching type,
        // leaves the tap without any navigation.
        if ("share_goods".equals(goodsType)) {
            if (!TextUtils.isEmpty(id)) {
                Intent intent = new Intent(mContext, GroupBuyGoodDetialActivity.class);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        } else if ("share_goods_h5".equals(goodsType)) {
            if (!TextUtils.isEmpty(mIntentUrl)) {
                Intent intent = new Intent(mContext, CustomWebViewActivity.class);
                intent.putExtra("url", mIntentUrl);
                mContext.startActivity(intent);
            }
        }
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
        // isFrom picks the incoming bubble layout; otherwise the outgoing one is used.
        return isFrom ? R.layout.chat_from_item_goods_share : R.layout.chat_to_item_goods_share;
    }
}
