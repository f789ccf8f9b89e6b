/*
 * Renders each group-buying order as a list row showing its number, status label, order time, item
 * count, amount due and pickup number, plus a horizontal nested list of the order's commodities.
 * getView inflates the row layout only when no recycled view is passed in. It keeps the looked-up
 * child views in a holder stored as the view's tag, so later binds reuse them. Only status 1 shows
 * the pay area, whose button builds a payment bean and opens the cashier screen. Tapping the
 * nested list opens the order detail screen with the order id.
 */
package com.briretia.weichat.adapter.groupBuying;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.OrderListBean;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.ui.groupBuying.CashierDeskActivity;
import com.briretia.weichat.ui.groupBuying.GoodsOrderDetialActivity;
import com.briretia.weichat.util.DateUtils;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    Context context;
    MyViewHoulder houlder;
    List<OrderListBean> list;

    public OrderAdapter(Context context,  List<OrderListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The bean is read before the recycling check because every binding below comes from it.
        final OrderListBean bean = list.get(position);
        if (convertView == null) {
            // The parent is passed for layout parameters, but attachToRoot is false because the
            // list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order, parent, false);
            houlder = new MyViewHoulder(convertView);
            convertView.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) convertView.getTag();
        }

        // A recycled row may still show the pay area from an earlier status-1 order, so it is
        // hidden first and only the status-1 branch shows it again.
        houlder.pay_ll.setVisibility(View.GONE);
        houlder.oder_number_tv.setText("订单编号：" + bean.getOrderNo());
        if (bean.getStatus()==1) {//待付款
            houlder.oder_state_tv.setText("待付款");
            houlder.oder_state_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
            houlder.pay_ll.setVisibility(View.VISIBLE);
        } else if(bean.getStatus()==2){//待提货
            houlder.oder_state_tv.setText("待提货");
            houlder.oder_state_tv.setTextColor(ContextCompat.getColor(context, R.color.text));
        }else if(bean.getStatus()==3){//已完成
            houlder.oder_state_tv.setText("已完成");
            houlder.oder_state_tv.setTextColor(ContextCompat.getColor(context, R.color.text));
        }else if(bean.getStatus()==4){//已关闭
            houlder.oder_state_tv.setText("已关闭");
            houlder.oder_state_tv.setTextColor(ContextCompat.getColor(context, R.color.text));
        }

        // The order time is turned into a String before DateUtils.timeS formats it for display.
        houlder.oder_time_tv.setText("下单时间:" + DateUtils.timeS(String.valueOf(bean.getOrderTime())));
        houlder.oder_num_tv.setText("共" + bean.getTotalCount() + "件商品 " + " 总计：");
        houlder.oder_price_tv.setText("¥"+bean.getToPaid());
        houlder.danhao_tv.setText(bean.getPickupNo());

        // A new ItemAdapter and layout manager are made on every bind, so the nested list shows
        // only this row's commodities and order id, even when the row view is recycled.
        ItemAdapter adapter = new ItemAdapter(context, bean.getCommodities(),bean.getId());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        houlder.oder_rv.setLayoutManager(linearLayoutManager);
        // The orientation is set after the manager is attached, and the nested list still scrolls
        // horizontally.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        houlder.oder_rv.setAdapter(adapter);



        // The listener is replaced on each bind. It reads the list at the captured position when
        // clicked, so it uses the order number and amount held at click time.
        houlder.pay_price_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到支付页面
                toPayPage(list.get(position).getOrderNo(), list.get(position).getToPaid());
            }
        });

        houlder.setPosition(position);
        // The listener is set on the RecyclerView itself, so the detail screen gets the id of the
        // order at this row's position.
        houlder.oder_rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //前往详情页
                Intent intent=new Intent(context, GoodsOrderDetialActivity.class);
                intent.putExtra("orderId",list.get(position).getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row, so scrolling does not repeat
     * findViewById calls.
     */
    private class MyViewHoulder {
        TextView oder_number_tv, oder_state_tv, oder_time_tv, oder_num_tv, oder_price_tv, danhao_tv;
        TextView delet_time_tv, pay_price_tv;
        RecyclerView oder_rv;
        LinearLayout danhao_ll;
        RelativeLayout pay_ll;
        private int position;

        private MyViewHoulder(View itemview) {
            oder_number_tv = (TextView) itemview.findViewById(R.id.oder_number_tv);
            oder_state_tv = (TextView) itemview.findViewById(R.id.oder_state_tv);
            oder_time_tv = (TextView) itemview.findViewById(R.id.oder_time_tv);
            oder_num_tv = (TextView) itemview.findViewById(R.id.oder_num_tv);
            oder_price_tv = (TextView) itemview.findViewById(R.id.oder_price_tv);
            danhao_tv = (TextView) itemview.findViewById(R.id.danhao_tv);
            delet_time_tv = (TextView) itemview.findViewById(R.id.delet_time_tv);
            pay_price_tv = (TextView) itemview.findViewById(R.id.pay_price_tv);
            oder_rv = (RecyclerView) itemview.findViewById(R.id.oder_rv);

            danhao_ll = (LinearLayout) itemview.findViewById(R.id.danhao_ll);

            pay_ll = (RelativeLayout) itemview.findViewById(R.id.pay_ll);

        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Packs the order number and amount due into an OrderPayBean and passes it under the
     * "orderpay" extra for the cashier screen.
     */
    private void toPayPage(String orderNo, double toPaid) {
        Intent intent = new Intent(context, CashierDeskActivity.class);
        OrderPayBean orderPay = new OrderPayBean();
        orderPay.setOrderNo(orderNo);
        orderPay.setToPaid(toPaid);
        // Orders paid from this list are always sent with order type "1".
        orderPay.setOrderType("1");
        intent.putExtra("orderpay", orderPay);
        context.startActivity(intent);
    }

}
