/*
 * Binds cart rows: each shows a selection mark from the goods' state (0 unselected, any other
 * value selected), the picture, name, spec, group price, struck-through original price and chosen
 * quantity. Taps on plus, minus and the selection mark change no data here; they only report to
 * the OnAddListner with flags, so the owner must update the beans and call setData or
 * notifyDataSetChanged before the row changes. setSelect only logs the entry at the given index.
 */
package com.briretia.weichat.adapter.groupBuying;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.CommodityBean;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.util.log.AppLog;

import java.util.List;

public class GroupBuyingCarAdapter extends BaseAdapter {
    public GroupBuyingCarAdapter(Context context, List<GroupBuyGoods> list) {
        this.context = context;
        this.list = list;
    }

    Context context;
    List<GroupBuyGoods> list;

    @Override
    public int getCount() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelect(int po, int p) {
        // Only logs; po must be a valid index because list.get throws otherwise.
        AppLog.e("EEE " + po + "  " + list.get(po));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHoudler houdler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_groupbuyingcar, parent, false);
            houdler = new MyViewHoudler(convertView);
            convertView.setTag(houdler);
        } else {
            houdler = (MyViewHoudler) convertView.getTag();
        }
        //  <!--0 默认不选中 1 选中-->
        if (list.get(position).getState() == 1) {
            houdler.select_iv.setSelected(true);
        } else {
            houdler.select_iv.setSelected(false);
        }

        final GroupBuyGoods bean = list.get(position);
        list.get(position).getShelf();
        CommodityBean commodityBean = list.get(position).getCommodity();

        Glide.with(context).load(commodityBean.getPic()).dontAnimate().error(R.drawable.image_download_fail_icon).into(houdler.goods_iv);

        // TextUtils.isEmpty also covers null; an empty name or spec leaves the text the recycled
        // view already held.
        if (!TextUtils.isEmpty(commodityBean.getName())) {
            houdler.goods_tietle_tv.setText(commodityBean.getName());
        }
        if (!TextUtils.isEmpty(commodityBean.getSpec())) {
            houdler.goods_weight_tv.setText(commodityBean.getSpec());
        }

        houdler.new_price_tv.setText(commodityBean.getSellPrice() + "");     // 团购商品现价
        houdler.old_price_tv.setText("¥" + commodityBean.getInitPrice());     // 原价
        houdler.old_price_tv.getPaint().setAntiAlias(true);  //抗锯齿
        houdler.old_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线
        // Shows the bean's count as it stands; the plus and minus taps below do not change it
        // here.
        houdler.num_tv.setText(bean.getNum() + "");   // 购买的数量

        bean.getNum();

        houdler.add_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus reports addOrReduce true with both selection flags false; minus sends false
                // the same way, so the listener tells them apart by the first argument only.
                addListner.add(true, position, false, false);  // 增加数量
            }
        });

        houdler.reduce_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addListner.add(false, position, false, false);
            }
        });

        // Decides the final selection mark, overriding the check above: state 0 clears it and any
        // other value sets it, so a state of 2 ends up selected although the first check cleared
        // it.
        if (bean.getState() == 0) {
            houdler.select_iv.setSelected(false);
        } else {
            houdler.select_iv.setSelected(true);
        }

        houdler.select_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is read at tap time: 0 asks the listener to select the row (isClick1
                // true), anything else to unselect it (isClick1 false); the mark itself changes
                // only after a rebind.
                if (bean.getState() == 0) {
                    // 对应的状态改成 1
                    addListner.add(false, position, true, true);
                } else {
                    addListner.add(false, position, true, false);
                }
            }
        });
        return convertView;
    }

    private class MyViewHoudler {
        ImageView select_iv, goods_iv, reduce_iv, add_iv; // 是否选中按钮
        TextView goods_tietle_tv, goods_weight_tv;  //商品信息
        TextView new_price_tv, old_price_tv, num_tv;

        private MyViewHoudler(View view) {
            select_iv = view.findViewById(R.id.select_iv);
            goods_iv = view.findViewById(R.id.goods_iv);
            reduce_iv = view.findViewById(R.id.reduce_iv);
            add_iv = view.findViewById(R.id.add_iv);
            goods_tietle_tv = view.findViewById(R.id.goods_tietle_tv);
            goods_weight_tv = view.findViewById(R.id.goods_weight_tv);
            new_price_tv = view.findViewById(R.id.new_price_tv);
            old_price_tv = view.findViewById(R.id.old_price_tv);
            num_tv = view.findViewById(R.id.num_tv);
        }
    }

    public OnAddListner getAddListner() {
        return addListner;
    }

    public void setAddListner(OnAddListner addListner) {
        this.addListner = addListner;
    }

    /**
     * Public and also reachable through the getter and setter; the row taps call it directly, so
     * it must be set before any tap.
     */
    public OnAddListner addListner;

    /**
     * isClick1 only matters when isClick is true, and is then true when the tapped row's state was
     * 0.
     */
    public interface OnAddListner {
        // boolean true 添加 false 减少
        // int position 哪一行
        //boolean isClick  是否点击的是选中按钮
        void add(boolean addOrReduce, int position, boolean isClick, boolean isClick1);
    }

    public void setData(List<GroupBuyGoods> list) {
        this.list = list;
        // Unlike getCount, this needs a non-null list because it logs the size before notifying.
        Log.e("list的size", this.list.size() + "++++++++++++++++++++++++");
        notifyDataSetChanged();
    }
}
