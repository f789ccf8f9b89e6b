package com.briretia.weichat.fragment.station;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.EasyFragment;

import java.util.ArrayList;
import java.util.List;

public class HouseWorkFragment extends EasyFragment {
    List<String> mList = new ArrayList<>();
    PullToRefreshListView pullist;
    @Override
    protected int inflateLayoutId() { return R.layout.fragment_station_distance; }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean reinit) {}
}
