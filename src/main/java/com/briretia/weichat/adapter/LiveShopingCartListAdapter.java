/*
 * Lists the goods of a live room for a ListView, each row with an image, a title, the first price,
 * a 1-based sort number and two buttons. The add-to-cart and buy-now buttons pass the row's bean
 * to listeners the caller registers through setOnAddlistner and setOnBuylistner, so those should
 * be set before rows can be tapped.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.live.LiveGoodsListBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class LiveShopingCartListAdapter extends BaseAdapter {
    Context mContext;
    List<LiveGoodsListBean.ListBean> list;

    /**
     * Holder of the row most recently bound, replaced on each getView call.
     */
    MyViewHoulder houlder;

    public LiveShopingCartListAdapter(Context mContext, List<LiveGoodsListBean.ListBean> list) {
        this.mContext = mContext;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LiveGoodsListBean.ListBean itemBean = list.get(i);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_live_shoppingcart_item, viewGroup, false);
            houlder = new MyViewHoulder(view);
            view.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) view.getTag();
        }
        String iconUrl1 = itemBean.getIconUrl1();//直播商品图片
        String goodsName = itemBean.getGoodsName();//直播商品名
        // Takes the selling price of the first entry in getPrice(), so each item needs at least
        // one price entry.
        double sellingPrice = itemBean.getPrice().get(0).getSellingPrice();//现价

        if (!TextUtils.isEmpty(iconUrl1)) {
            // Loads only when the URL is non-empty, centre-cropped, with the same fail icon as
            // both placeholder and error image.
            Glide.with(mContext).load(iconUrl1).centerCrop().placeholder(R.drawable.image_download_fail_icon).error(R.drawable.image_download_fail_icon).into(houlder.iv_goods);
        }

        // Concatenating the double keeps Java's default formatting, so 12.5 shows "12.5" and 12
        // shows "12.0".
        houlder.tv_new_price.setText("" + sellingPrice);
        if (!TextUtils.isEmpty(goodsName)) {
            houlder.tv_goods_title.setText(goodsName);
        }
        // Displays the position counting from 1, so the first row (i = 0) shows "1".
        houlder.tv_sort.setText("" + (i + 1));

        houlder.setPosition(i);
        //设置加入购物车点击事件
        houlder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners are attached again on every bind and capture this call's
                // itemBean, so a recycled row's buttons act on the item it now shows.
                addlistner.onAdd(itemBean);
            }
        });
        //设置立即购买点击事件
        houlder.tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuylistner.onBuy(itemBean);
            }
        });
        return view;
    }

    private class MyViewHoulder {
        private int position;
        private RoundedImageView iv_goods;//商品图片
        private TextView tv_sort;
        private ImageView iv_live_state;//直播状态
        private TextView tv_new_price;//现价
        private TextView tv_goods_title;//商品标题
        private TextView tv_add;//加入购物车
        private TextView tv_buy;//立即购买

        private MyViewHoulder(View view) {
            iv_goods = (RoundedImageView) view.findViewById(R.id.iv_goods);
            tv_sort = (TextView) view.findViewById(R.id.tv_sort);
            tv_goods_title = (TextView) view.findViewById(R.id.tv_goods_title);
            iv_live_state = (ImageView) view.findViewById(R.id.iv_live_state);
            tv_new_price = (TextView) view.findViewById(R.id.tv_new_price);
            tv_add = (TextView) view.findViewById(R.id.tv_add);
            tv_buy = (TextView) view.findViewById(R.id.tv_buy);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    //加入购物车监听
    OnAddlistner addlistner;

    /**
     * Replaces any earlier add listener; only one is kept, and the same holds for the buy listener
     * below.
     */
    public void setOnAddlistner(OnAddlistner addlistner) {
        this.addlistner = addlistner;
    }

    public interface OnAddlistner {
        void onAdd(LiveGoodsListBean.ListBean bean);
    }

    //立即购买监听
    OnBuylistner onBuylistner;

    public void setOnBuylistner(OnBuylistner onBuylistner) {
        this.onBuylistner = onBuylistner;
    }

    public interface OnBuylistner {
        void onBuy(LiveGoodsListBean.ListBean bean);
    }
}
