/*
 * Shows income records in an AdapterView, one adapter_myincome row per MyIncomeBean.ResultBean.
 * getView reuses recycled rows through a holder kept in the view tag, and writes each bean's date,
 * fee, income, completed and refund figures as text. Lists given to the constructor or to setData
 * are kept by reference, so addData and clearData change that same list.
 */
package com.briretia.weichat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.MyIncomeBean;
import com.briretia.weichat.util.DateUtils;

import java.util.ArrayList;

public class MyIncomeAdapter extends BaseAdapter {
    Context context;
    ArrayList<MyIncomeBean.ResultBean> mList;

    public MyIncomeAdapter(Context context, ArrayList<MyIncomeBean.ResultBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHoulder houlder = null;
        // Inflate and look up the TextViews only when no recycled row is offered; otherwise reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_myincome, parent, false);
            houlder = new MyViewHoulder(convertView);
            convertView.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) convertView.getTag();
        }
        MyIncomeBean.ResultBean bean = mList.get(position);
        long tarikhBil = bean.getTarikhBil();
        int commission = bean.getCommission();
        double actualIncome = bean.getActualIncome();
        int completedOrder = bean.getCompletedOrder();
        double completedAmount = bean.getCompletedAmount();
        int refundOrder = bean.getRefundOrder();
        double refundAmount = bean.getRefundAmount();
        bean.getSiteId();

        // The timestamp is turned into a string before formatting; an empty result leaves time_tv
        // as it is.
        String time = DateUtils.times_y_m("" + tarikhBil);
        if (!TextUtils.isEmpty(time)) {
            houlder.time_tv.setText(time);
        }
        // For example, a commission of 5 gives the label 手续费：5元.
        houlder.fee_tv.setText("手续费：" + commission + "元");
        // Doubles are shown through string concatenation, so 100.0 appears as "100.0", not "100".
        houlder.money_tv.setText("" + actualIncome);
        houlder.all_order_tv.setText("" + completedOrder);
        houlder.all_money_tv.setText("" +completedAmount);
        houlder.not_order_tv.setText("" + refundOrder);
        houlder.not_money_tv.setText("" + refundAmount);
        return convertView;
    }

    public void addData(ArrayList<MyIncomeBean.ResultBean> list) {
        if (list == null) {
            return;
        }
        // Appends to the list held here, which may be the caller's own list.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<MyIncomeBean.ResultBean> list) {
        if (list == null) {
            return;
        }
        // Replaces the reference, so the adapter then reflects later changes the caller makes to
        // this list.
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying; the widget redraws only after a later notify, setData or
     * addData.
     */
    public void clearData() {
        if (mList != null) {
            mList.clear();
        }
    }

    public ArrayList<MyIncomeBean.ResultBean> getData() {
        return mList;
    }

    /**
     * Caches the seven TextViews of one row so that findViewById runs once per inflated view.
     */
    private class MyViewHoulder {
        TextView time_tv;
        TextView fee_tv;
        TextView money_tv;
        TextView all_order_tv;
        TextView all_money_tv;
        TextView not_order_tv;
        TextView not_money_tv;

        private MyViewHoulder(View view) {
            time_tv = (TextView) view.findViewById(R.id.time_tv);
            money_tv = (TextView) view.findViewById(R.id.money_tv);
            fee_tv = (TextView) view.findViewById(R.id.fee_tv);
            all_order_tv = (TextView) view.findViewById(R.id.all_order_tv);
            all_money_tv = (TextView) view.findViewById(R.id.all_money_tv);
            not_order_tv = (TextView) view.findViewById(R.id.not_order_tv);
            not_money_tv = (TextView) view.findViewById(R.id.not_money_tv);
        }
    }
}
