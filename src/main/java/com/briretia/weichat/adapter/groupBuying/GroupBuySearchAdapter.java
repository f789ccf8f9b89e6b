/*
 * Shows group-buy search results with the same row layout and binding as the goods list, and adds
 * paging-style data control: setData replaces the list, addData appends a page to it in place,
 * clearData empties it and getData hands back the same list object. The three mutating calls
 * return early on null and otherwise notify so the ListView rebinds. Taps on a row's add view go
 * to the Elistner set through setElistner.
 */
package com.briretia.weichat.adapter.groupBuying;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.util.DateUtils;

import java.util.List;

public class GroupBuySearchAdapter extends BaseAdapter {
    Context context;
    List<GroupBuyGoods> list;

    public GroupBuySearchAdapter(Context context, List<GroupBuyGoods> list) {
        this.context = context;
        this.list = list;
    }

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

    public void setData(List<GroupBuyGoods> list) {
        // A null argument leaves the current rows unchanged.
        if (list == null) {
            return;
        }
        this.list = list;
        notifyDataSetChanged();
    }

    public void addData(List<GroupBuyGoods> list) {
        if (list == null) {
            return;
        }
        // Appends to the list object currently held, the one last passed to the constructor or
        // setData, so the caller's list grows too; it must be non-null and support addAll, and an
        // empty page still triggers a refresh.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and notifies, so the rows on screen are removed.
     */
    public void clearData() {
        if (list == null) {
            return;
        }
        // clear() acts on the shared list object, so anyone holding it from setData or getData
        // sees it empty as well.
        list.clear();
        notifyDataSetChanged();
    }

    public List<GroupBuyGoods> getData() {
        // Returns the live list; edits made through it change what getCount and getView read,
        // without any notification.
        return list;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHoulder houlder;
        // Reuses the recycled row and its tagged holder when one is given; otherwise inflates the
        // same goods-list row layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_goodslist, parent, false);
            houlder = new MyViewHoulder(convertView);
            convertView.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) convertView.getTag();
        }
        GroupBuyGoods groupBuyGoods = list.get(position);
        houlder.business_tv.setText("本商品由"+groupBuyGoods.getCommodity().getProvider()+"提供");
        Glide.with(context).load(groupBuyGoods.getCommodity().getPic())
                .dontAnimate().error(R.drawable.image_download_fail_icon)
                .into(houlder.goods_iv);   //团购商品图片

        int totalNum = groupBuyGoods.getShelf().getTotalNum();   // 当前商品购买人数
        int totalLimit = groupBuyGoods.getShelf().getTotalLimit();   // 团购商品购买上限人数
        // Integer percent, multiplied first so a small ratio is not lost: 12 of 40 gives 1200 / 40
        // = 30. A limit of 0 throws ArithmeticException here.
        int progress = totalNum * 100 / totalLimit;
        Log.e("percent",progress+"++++++++++++++++");
        houlder.progressbar_1.setProgress(progress); // 显示当前商品已经售出的商品占总的商品的百分比

        houlder.title_tv.setText(groupBuyGoods.getCommodity().getName()); // 商品名
        houlder.num_tv.setText(groupBuyGoods.getCommodity().getNoticeNum() + "");
        houlder.goods_num_tv.setText(totalNum + "");  //已经购买的人数
        // Remaining places are limit minus bought, so 40 - 12 = 28 in the same example.
        houlder.goods_allnum_tv.setText((totalLimit - totalNum) + "");      // 还可以购买人数

        houlder.old_price_tv.setText("¥" + groupBuyGoods.getCommodity().getInitPrice());     // 商品的原价 initPrice
        houlder.old_price_tv.getPaint().setAntiAlias(true);  //抗锯齿
        houlder.old_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线

        houlder.new_price_tv.setText(groupBuyGoods.getCommodity().getSellPrice() + "");// 商品团购价格 sellPrice

        long presaleTime = groupBuyGoods.getShelf().getPresaleTime();  // 预售时间
        long closingTime = groupBuyGoods.getShelf().getClosingTime();  // 团购结束时间
        long pickupTime = groupBuyGoods.getShelf().getPickupTime();    // 商品提货时间
        // Each shelf timestamp goes through DateUtils.times_m_d once; the presale and pickup texts
        // are reused in two views each.
        String presaleTime_1 = DateUtils.times_m_d(presaleTime);
        String closingTime_1 = DateUtils.times_m_d(closingTime);
        String pickupTime_1 = DateUtils.times_m_d(pickupTime);

        houlder.time1_tv.setText("预售时间：" + presaleTime_1);
        houlder.time2_tv.setText("提货时间：" + pickupTime_1);
        houlder.time_new1.setText(presaleTime_1);
        houlder.time_new2.setText(closingTime_1);
        houlder.time_new3.setText(pickupTime_1);

        // Rebound on every call so a recycled row reports the position it now shows.
        houlder.add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the goods from the list at tap time, using the position captured at bind
                // time.
                elistner.onPost(list.get(position));
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so binding avoids repeated findViewById calls.
     */
    private class MyViewHoulder {

        TextView business_tv;  // 供应商
        TextView title_tv;   //商品名字
        TextView num_tv;   //敬请期待的人数
        TextView time1_tv;  // 预售时间
        TextView time2_tv;
        TextView goods_num_tv;  // 商品已经买的人数
        TextView goods_allnum_tv;  // 还可以购买的人数

        TextView new_price_tv;
        TextView old_price_tv;
        TextView add_tv;

        TextView time_new1;  // 预售时间
        TextView time_new2;  // 团购结束时间
        TextView time_new3;  // 提货日期

        ImageView goods_iv;  // 商品图片
        ProgressBar progressbar_1;  // 当前商品售出量占总量的百分比

        private MyViewHoulder(View view) {
            business_tv = view.findViewById(R.id.business_tv);
            title_tv = view.findViewById(R.id.title_tv);
            num_tv = view.findViewById(R.id.num_tv);
            time1_tv = view.findViewById(R.id.time1_tv);
            time2_tv = view.findViewById(R.id.time2_tv);
            goods_num_tv = view.findViewById(R.id.goods_num_tv);
            goods_allnum_tv = view.findViewById(R.id.goods_allnum_tv);
            new_price_tv = view.findViewById(R.id.new_price_tv);
            old_price_tv = view.findViewById(R.id.old_price_tv);
            add_tv = view.findViewById(R.id.add_tv);
            time_new1 = view.findViewById(R.id.time_new1);
            time_new2 = view.findViewById(R.id.time_new2);
            time_new3 = view.findViewById(R.id.time_new3);
            goods_iv = view.findViewById(R.id.goods_iv);
            progressbar_1 = view.findViewById(R.id.progressbar_1);
        }
    }

    public void setElistner(Elistner elistner) {
        this.elistner = elistner;
    }

    Elistner elistner;

    /**
     * Implemented by the screen to act on the goods whose add view was tapped; it must be
     * registered before the first tap.
     */
    public interface Elistner {
        void onPost(GroupBuyGoods bean);
    }

}
