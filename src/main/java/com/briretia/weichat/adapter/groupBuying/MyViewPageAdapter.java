/*
 * Pages one GoodsListFragment1 per goods type, titled by the type's name and built from its id.
 * Returning POSITION_NONE from getItemPosition makes every notifyDataSetChanged discard and
 * rebuild all pages, so a changed type list gets fresh fragments.
 */
package com.briretia.weichat.adapter.groupBuying;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.briretia.weichat.bean.groupbuy.GroupBuyGoodsType;
import com.briretia.weichat.fragment.groupBuying.GoodsListFragment1;

import java.util.List;

public class MyViewPageAdapter extends FragmentStatePagerAdapter {
    private List<GroupBuyGoodsType>list;
    public MyViewPageAdapter(FragmentManager fm, List<GroupBuyGoodsType>list) {
        super(fm);
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        return new GoodsListFragment1(list.get(position).get_id());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
