/*
 * Shows an order's products as a row of thumbnails in a RecyclerView. getItemCount pads an order
 * of one or two products up to three cells, and onBindViewHolder fills the extra cells with a
 * plain placeholder instead of a product picture. Tapping any cell, padding included, opens
 * GoodsOrderDetialActivity with the order id given to the constructor.
 */
package com.briretia.weichat.adapter.groupBuying;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.OrderListBean;
import com.briretia.weichat.ui.groupBuying.GoodsOrderDetialActivity;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    Context context;
    List<OrderListBean.CommoditiesBean> mData;
    String id;
    public ItemAdapter(Context context, List<OrderListBean.CommoditiesBean> mData, String id) {
        this.context = context;
        this.mData = mData;
        this.id = id;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    private int checked = 0;
    int indextSize;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_title_item, parent, false);
        return new ItemAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past mData.size() are the padding cells added by getItemCount.
        if(position < mData.size()){
            OrderListBean.CommoditiesBean titleItem = mData.get(position);
            Glide.with(context).load(titleItem.getCommodity().getPic())
            .placeholder(R.drawable.no_banner).error(R.drawable.no_banner)
            .into(((ItemAdapterViewHolder) holder).itemIv);

        }else {
            // Nothing to load for a padding cell; baipian1 serves as both placeholder and error
            // image so the empty load still draws it.
            Glide.with(context).load("")
                    .placeholder(R.drawable.baipian1).error(R.drawable.baipian1)
                    .into(((ItemAdapterViewHolder) holder).itemIv);
        }

// 添加item点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GoodsOrderDetialActivity.class);

                // Every cell of this adapter carries the same order id, so all of them open the
                // same order.
                intent.putExtra("orderId", id);
                context.startActivity(intent);
            }
        });
        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        // At least three cells once there is a product: 1 product gives 1 + 2 = 3, 2 gives 2 + 1 =
        // 3, 5 gives 5; an empty order gives 0 cells.
        if(mData.size()>2){
            return mData.size();
        } else if(mData.size()==2){
            indextSize = 1;
            return mData.size()+1;
        }else if (mData.size()==1){
            indextSize = 2;
            return mData.size()+2;
        }else {
            return 0;
        }
    }

    private class ItemAdapterViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIv;

        public ItemAdapterViewHolder(View view) {
            super(view);
            itemIv = (ImageView) view.findViewById(R.id.item_iv);
        }
    }
}
