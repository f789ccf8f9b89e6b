/*
 * Fills list rows with one buyer order each: order id, status, first product name and icon, price,
 * formatted time and service site name. Rows are recycled through a holder stored as the view's
 * tag. Each bind wires the call button to the seller's phone and the SMS button to the whole
 * order, passing both to listeners the screen registers. The backing list is the caller's own
 * ArrayList, which addData grows, clearData empties and setData replaces.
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
import com.briretia.weichat.bean.order.SystemBuyerOrder;
import com.briretia.weichat.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台买家订单列表适配器
 */
public class SystemBuyerOrderListAdapter extends BaseAdapter {
    /**
     * Reassigned at the start of every getView, so it always points at the holder of the row being
     * bound.
     */
    private MyViewHoulder houlder;

    private ArrayList<SystemBuyerOrder> mList;
    private Context mContext ;
    OnCalllistner calllistner;
    OnSendSmslistner sendSmslistner;
  public SystemBuyerOrderListAdapter(Context context, ArrayList<SystemBuyerOrder> list) {
      mContext=context;
      mList=list;
    }

    @Override
    public int getCount() {
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means a new row, whose holder finds its views once and is stored as the tag;
        // a recycled view gets its holder back from the tag.
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_order_buyer,viewGroup,false);
            houlder = new MyViewHoulder(view);
            view.setTag(houlder);
        }else{
            houlder = (MyViewHoulder) view.getTag();
        }
        final SystemBuyerOrder data=mList.get(i);
        String orderNumValue=data.getOrderId();
        List<SystemBuyerOrder.ProductItemsBean> productItemsValue=data.getProductItems();
        String orderStatusValue=data.getOrderStatus();
        String serviceTypeValue="";
        // Only the first product item is shown; an order with no items keeps an empty service type
        // and, below, a null icon.
        if(productItemsValue.size()>0){
            serviceTypeValue=productItemsValue.get(0).getProductName();
        }
        // Concatenating with "" never yields an empty string, so the check below always passes and
        // the price is always written after the currency sign.
        String totalPriceValue=""+data.getOrderPrice();
        final String sellerPhone=data.getSellerPhone();
        String areaValue=data.getSellerUserId();
        String time=""+data.getCreateTime();
        String orderTime=DateUtils.timeS(String.valueOf(time));
        String serviceStaionName=data.getServiceSiteName();
        // An empty value clears the view's text. The area falls back to a single space.
        if(!TextUtils.isEmpty(orderNumValue)){
            houlder.tv_order_num.setText(orderNumValue);
        }else {
            houlder.tv_order_num.setText("");
        }
        if(!TextUtils.isEmpty(orderStatusValue)){
            houlder.tv_order_status.setText(orderStatusValue);
        }else {
            houlder.tv_order_status.setText("");
        }
        if(!TextUtils.isEmpty(serviceTypeValue)){
            houlder.tv_service_type.setText(serviceTypeValue);
        }else {
            houlder.tv_service_type.setText("");
        }
        if(!TextUtils.isEmpty(totalPriceValue)){
            houlder.tv_totalprice.setText("¥"+totalPriceValue);
        }
        if(!TextUtils.isEmpty(orderTime)){
            houlder.tv_order_time.setText(orderTime);
        }else {
            houlder.tv_order_time.setText("");
        }
        if(!TextUtils.isEmpty(serviceStaionName)){
            houlder.tv_area.setText(serviceStaionName);
        }else {
            houlder.tv_area.setText(" ");
        }
        String productIcon=productItemsValue.size()>0?productItemsValue.get(0).getProductIcon():null;
        Glide.with(mContext).load(productIcon).dontAnimate().centerCrop().error(R.drawable.image_download_fail_icon).into(houlder.iv_image);
        // Listeners are set on each bind so a recycled row acts on its current order; both
        // listener fields must be set before any tap, because they are called without a check.
        houlder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calllistner.onCall(sellerPhone);
            }
        });
        houlder.tv_sendsms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmslistner.onSendSms(data);
            }
        });
        return view;
    }


    private class  MyViewHoulder{
        TextView tv_call;
        TextView tv_sendsms;
        TextView tv_order_num;
        TextView tv_order_status;
        TextView tv_service_type;
        TextView tv_totalprice;
        ImageView iv_image;
        TextView tv_order_time;
        TextView tv_area;

        private MyViewHoulder(View view) {
            tv_call= view.findViewById(R.id.tv_call);
            tv_sendsms= view.findViewById(R.id.tv_sendsms);
            tv_order_num= view.findViewById(R.id.tv_order_num);
            tv_order_status= view.findViewById(R.id.tv_order_status);
            tv_service_type= view.findViewById(R.id.tv_service_type);
            tv_totalprice= view.findViewById(R.id.tv_totalprice);
            iv_image=view.findViewById(R.id.iv_image);
            tv_order_time=view.findViewById(R.id.tv_order_time);
            tv_area=view.findViewById(R.id.tv_area);
        }
    }

    /**
     * Appends to the current list, so the list from the constructor or setData must be non-null; a
     * null argument is ignored.
     */
    public void addData(ArrayList<SystemBuyerOrder> list) {
        if (list == null) {
            return;
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null argument keeps the old list; otherwise the given list, uncopied, is the one addData
     * and clearData later change.
     */
    public void setData(ArrayList<SystemBuyerOrder> list) {
        if (list == null) {
            return;
        }
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and notifies, so the rows on screen are removed.
     */
    public void clearData() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so edits to it show on screen only after the next notify.
     */
    public ArrayList<SystemBuyerOrder> getData() {
        return mList;
    }

    public void setOnCalllistner(OnCalllistner listner){
        calllistner=listner;
    }
    public void setOnSendSmslistner(OnSendSmslistner listner){
        sendSmslistner=listner;
    }
    /**
     * Implemented by the screen to act on the seller phone of the tapped row.
     */
    public interface OnCalllistner{
        void onCall(String phone);
    }
    /**
     * Receives the complete order of the row whose SMS button was tapped.
     */
    public interface OnSendSmslistner{
        void onSendSms(SystemBuyerOrder serverOrder);
    }
}
