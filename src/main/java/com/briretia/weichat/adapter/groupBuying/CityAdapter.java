/*
 * Feeds a ListView of cities already sorted by first letter, where each row shows the city name
 * and a letter header appears only on the first row of its letter group. getView takes the row's
 * section as the character code of its first letter. getPositionForSection then scans from the top
 * for the first row whose upper-cased first letter has that code. Grouping depends on rows with
 * the same letter being adjacent.
 */
package com.briretia.weichat.adapter.groupBuying;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.CityBean;
import com.briretia.weichat.sortlist.BaseSortModel;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private List<BaseSortModel<CityBean>> list;
    private Context mContext;

    public class MyViewHoulder {
        TextView catagory_title, nick_name_tv;

        public MyViewHoulder(View view) {
            catagory_title = view.findViewById(R.id.catagory_title);
            nick_name_tv = view.findViewById(R.id.nick_name_tv);
        }
    }

    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     */
    MyViewHoulder houlder;

    public CityAdapter(Context context, List<BaseSortModel<CityBean>> list) {
        this.list = list;
        this.mContext = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_city, parent, false);
            houlder = new MyViewHoulder(convertView);
            convertView.setTag(houlder);
        } else {
            houlder = (MyViewHoulder) convertView.getTag();
        }
        int section = getSectionForPosition(position);
        // Example: rows at index 3 and 4 both starting with B give section 66, the scan returns 3,
        // so index 3 shows the header and index 4 hides it; hiding matters because a recycled view
        // may still show one.
        if (position == getPositionForSection(section)) {
            houlder.catagory_title.setVisibility(View.VISIBLE);
            houlder.catagory_title.setText(list.get(position).getFirstLetter());
        } else {
            houlder.catagory_title.setVisibility(View.GONE);
        }
        houlder.nick_name_tv.setText(list.get(position).getBean().getCityName());
        return convertView;
    }

    /**
     * Linear scan on every call, so binding each row costs O(n); returns -1 when no row matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getFirstLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Returns the first character's code as stored, e.g. 'B' gives 66; an empty first letter
        // makes charAt(0) throw.
        return list.get(position).getFirstLetter().charAt(0);
    }
}
