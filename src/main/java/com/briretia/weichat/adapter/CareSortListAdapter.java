/*
 * Shows a ranked list of relief entries: corporation name, love points and number, each with a
 * rank marker. The first three positions show the medal drawables one, two and three. Later
 * positions show the 1-based rank as text. Rows are recycled through a holder kept in the view
 * tag. A divider under each row is hidden only for the last row.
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

import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;

import java.util.List;

public class CareSortListAdapter extends BaseAdapter {
    Context context;
    List<HomeSiteInfoBean.CareTopBean.LovingPovertyReliefsBean> list;

    public CareSortListAdapter(Context context, List<HomeSiteInfoBean.CareTopBean.LovingPovertyReliefsBean> list){
        this.context = context;
        this.list=list;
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

    /**
     * Shared across getView calls and reassigned at the start of each one, so it refers to the row
     * being bound only during that call.
     */
    MyViewHoulder houlder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            HomeSiteInfoBean.CareTopBean.LovingPovertyReliefsBean bean = list.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_caresort_item,parent,false);
                houlder=new MyViewHoulder(convertView);
                convertView.setTag(houlder);
            }else {
                houlder =(MyViewHoulder) convertView.getTag();
            }
        String corporation = bean.getCorporation();
        int lovePoints = bean.getLovePoints();
        int number = bean.getNumber();

        // An empty or null name leaves the name view unchanged.
        if (!TextUtils.isEmpty(corporation)){
            houlder.tv_name.setText(corporation);
        }
        // The numbers are turned into strings first, because TextView.setText(int) would read an
        // int as a string resource id.
        houlder.tv_integration.setText(lovePoints+"");
        houlder.tv_times.setText(number+"");

        // Each branch sets both iv_sort and tv_sort visibility, because a recycled row may still
        // carry the other marker's state.
        if (position==0){
            houlder.tv_sort.setVisibility(View.GONE);
            houlder.iv_sort.setBackgroundResource(R.drawable.one);
            houlder.iv_sort.setVisibility(View.VISIBLE);
        }else if (position==1){
            houlder.tv_sort.setVisibility(View.GONE);
            houlder.iv_sort.setBackgroundResource(R.drawable.two);
            houlder.iv_sort.setVisibility(View.VISIBLE);
        }else if (position==2){
            houlder.tv_sort.setVisibility(View.GONE);
            houlder.iv_sort.setBackgroundResource(R.drawable.three);
            houlder.iv_sort.setVisibility(View.VISIBLE);
        }else {
            houlder.iv_sort.setVisibility(View.GONE);
            // The displayed rank is position plus one. For example, position 3 shows "4".
            houlder.tv_sort.setText((position+1)+"");
            houlder.tv_sort.setVisibility(View.VISIBLE);
        }
        // For example, with 5 entries only position 4 hides its divider.
        if (position==list.size()-1){
            houlder.view_line.setVisibility(View.GONE);
        }else {
            houlder.view_line.setVisibility(View.VISIBLE);
        }
            return convertView;
    }


    private class MyViewHoulder {
        private ImageView iv_sort;
        private TextView tv_sort;
        private TextView tv_name;
        private TextView tv_integration;
        private TextView tv_times;
        private View view_line;
        private int position;


        private MyViewHoulder(View view) {
            iv_sort = view.findViewById(R.id.iv_sort);
            tv_sort = view.findViewById(R.id.tv_sort);
            tv_name = view.findViewById(R.id.tv_name);
            tv_integration = view.findViewById(R.id.tv_integration);
            tv_times = view.findViewById(R.id.tv_times);
            view_line = view.findViewById(R.id.view_line);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
