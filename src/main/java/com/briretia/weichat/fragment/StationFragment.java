/*
 * Shows the user's own service site in a header, a search box, and three switchable child tabs
 * that list sites. On creation it starts a Baidu geocoder, wires the views, opens tab 1, and then
 * fetches two things: the site for the user's service-site code, and the user's hometown record.
 * The hometown's city and address are geocoded, and the resulting coordinates are kept in
 * sLongitude and slatitude for tab 3's searches. Stapy records the active tab (1, 2 or 3) and
 * decides which child gets search results and steShow calls, so it is set alongside every
 * changeFragment call. An EventBus EnvenCode event repeats both header fetches.
 */
package com.briretia.weichat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.bean.station.HomeTownBean;
import com.briretia.weichat.bean.station.SiteBycodeBean;
import com.briretia.weichat.fragment.station.HomeStationDistanceFragment;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.EasyFragment;
import com.briretia.weichat.ui.station.EnvenCode;
import com.briretia.weichat.ui.station.StationUserServiceActivity;
import com.briretia.weichat.util.KeyboardUtils;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StationFragment extends EasyFragment implements View.OnClickListener {
    private FrameLayout mainContent;
    private EditText searchEt;
    private TextView distanceTv;
    private TextView numberTv;
    private TextView homeTv;
    LinearLayout stationLl;
    TextView stationNameTv;
    private TextView user_num_tv;
    private TextView station_nametext_tv;
    private TextView location_tv;
     /**
      * The three child tabs stay null until changeFragment either finds them by tag in the child
      * FragmentManager or creates them.
      */
     StationnumberFragment stationnumberFragment;
     StationDistanceFragment stationDistanceFragment;
    HomeStationDistanceFragment homeStationDistanceFragment;
    MainActivity activity;
    /**
     * Set from the current user's profile on each initDate call; the station_ll click needs it to
     * be non-empty.
     */
    String code;
    String id;
    /**
     * Stays null until the GETSITEBYCODE response supplies a site; it gates opening
     * StationUserServiceActivity.
     */
    HomeSiteBycodeBean.SiteBean bean;
    /**
     * May still be null when tab 3 is first created; getHomeTownInfo pushes it to that tab later
     * once it arrives.
     */
    HomeTownBean homeTownBean;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_station;
    }

    /**
     * Created before getHomeTownInfo runs, so the geocode request it starts has a listener; that
     * listener writes sLongitude and slatitude.
     */
    GeoCoder mSearch;
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isInstanceStateNone) {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
        initView();
        initDate();
        getHomeTownInfo();
    }
    /**
     * Any posted EnvenCode reloads the header site and re-geocodes the hometown, for example after
     * the user's site code changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void helloBus(EnvenCode envenCode) {
        initDate();
        getHomeTownInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate pairs with the unregister in onDestroy, so events stop reaching
        // this fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        searchEt = (EditText)  findViewById(R.id.search_ev);
        stationNameTv = (TextView) findViewById(R.id.station_name_tv);
        user_num_tv = (TextView) findViewById(R.id.user_num_tv);
        station_nametext_tv = (TextView) findViewById(R.id.station_nametext_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        distanceTv = ( TextView) findViewById(R.id.distance_tv);
        numberTv = ( TextView) findViewById(R.id.number_tv);
        homeTv = ( TextView) findViewById(R.id.home_tv);
        mainContent = ( FrameLayout) findViewById(R.id.content);
        stationLl = ( LinearLayout) findViewById(R.id.station_ll);
        distanceTv.setOnClickListener(this);
        numberTv.setOnClickListener(this);
        stationLl.setOnClickListener(this);
        homeTv.setOnClickListener(this);
        // Tab 1 is the default. select, changeFragment and Stapy are set together here just as in
        // onClick; siteName is still empty, so the child gets steShow(false).
        select(false,true,false);
        changeFragment(1);
        Stapy=1;
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed; returning false for other
                // actions leaves their default behaviour in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                   // An empty query sends no request, but the keyboard is still hidden below.
                   if(siteName.length()>0){
                       if(Stapy==1){
                           // Tabs 1 and 2 search around the stored device location (0 when none is
                           // stored), sending type "1" and "0" respectively; tab 3 searches around
                           // the geocoded hometown coordinates, which stay unset until a geocode
                           // succeeds.
                           getSitesByName(siteName,LocationSp.getInstance(getContext()).getLongitude(0)+"",LocationSp.getInstance(getContext()).getLatitude(0)+"","1");
                       }else if(Stapy==2){
                           getSitesByName(siteName,LocationSp.getInstance(getContext()).getLongitude(0)+"",LocationSp.getInstance(getContext()).getLatitude(0)+"","0");
                       }else if(Stapy==3){
                           getSitesByName(siteName,sLongitude,slatitude,"0");
                       }
                   }
                    KeyboardUtils.hideInputSoft(getContext(),searchEt);
                    return true;
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                AppLog.e("EEE "+count+"   "+s.toString());
                // siteName mirrors the box on every edit. Clearing it to empty calls
                // steShow(false) on the active tab only; in StationnumberFragment that restores
                // the nearby list.
                siteName=s.toString();
                if(siteName.length()<1){
                    if(Stapy==2){
                        stationDistanceFragment.steShow(false);
                    }else if(Stapy==1){
                        stationnumberFragment.steShow(false);
                    }else if(Stapy==3){
                        homeStationDistanceFragment.steShow(false);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void initDate() {
        // The code is re-read on every call, so a refresh through helloBus picks up a changed site
        // code.
        code = coreManager.getSelf().getServiceSiteCode();
        Map<String,String> param=new HashMap<>();
        param.put("access_token",coreManager.getSelfStatus().accessToken);
        param.put("code",code);
        HttpUtils.get().url(coreManager.getConfig().GETSITEBYCODE)
                .params(param)
                .build()
                .execute(new BaseCallback<HomeSiteBycodeBean>(HomeSiteBycodeBean.class) {

                    @Override
                    public void onResponse(ObjectResult<HomeSiteBycodeBean> result) {

                        // Only a non-null site updates the header; otherwise the views keep their
                        // previous text.
                        bean = result.getData().getSite();
                        if(bean!=null){
                            location_tv.setText(bean.getName());
                            station_nametext_tv.setText(bean.getName());
                            user_num_tv.setText("活跃人数:"+bean. getPeopleNum());
                            // The agenter id is stored as text through string concatenation.
                            id=bean.getAgenterId()+"";
                            stationNameTv.setText(bean.getName());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Failures are only logged, so the header keeps whatever it showed before.
                        AppLog.e("EEE"+e.getMessage());
                    }
                });

    }

    private void getHomeTownInfo() {

        Map<String,String> param=new HashMap<>();
        param.put("access_token",coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().GETHOMETOWNINFO)
                .params(param)
                .build()
                .execute(new BaseCallback<HomeTownBean>(HomeTownBean.class) {

                    @Override
                    public void onResponse(ObjectResult<HomeTownBean> result) {

                         // The new record replaces the old one. Geocoding runs only when both city
                         // and address are present, and its result arrives later in listener.
                         homeTownBean = result.getData();
                        if(homeTownBean!=null){
                            if(homeTownBean.getCity()!=null&&homeTownBean.getAddress()!=null){
                                mSearch.geocode(new GeoCodeOption()
                                        .city(homeTownBean.getCity())
                                        .address(homeTownBean.getAddress()));
                            }

                        }
                        // The record is pushed only to a tab 3 that already exists. If tab 3 is
                        // created later, changeFragment passes homeTownBean to its constructor, so
                        // the tab gets the record in either order.
                        if(homeTownBean!= null&&homeStationDistanceFragment!=null){
                            homeStationDistanceFragment.setHomeTownBean(homeTownBean);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("EEE"+e.getMessage());
                    }
                });

    }
    /**
     * 根据地名检索最近的站点
     */
    private void getSitesByName(String siteName, String longitude, String latitude ,String type) {
        // The response is routed by Stapy as it stands when the response arrives, not when the
        // request was sent. If the user switches tabs in between, the results go to the newly
        // active tab.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("siteName", siteName);
        map.put("type", type);
        HttpUtils.get().url(coreManager.getConfig().GETSITESBYNAME)
                .params(map)
                .build()
                .execute(new ListCallback<SiteBycodeBean>(SiteBycodeBean.class) {
                    @Override
                    public void onResponse(ArrayResult<SiteBycodeBean> result) {
                        List<SiteBycodeBean> data = result.getData();
                        if(Stapy==2){
                            stationDistanceFragment.setDate(data);
                        }else if(Stapy==1){
                            stationnumberFragment.setDate(data);
                        }else if(Stapy==3){
                            homeStationDistanceFragment.setDate(data);
                        }
                    }

                    // Errors are ignored, so the active tab's list is left unchanged.
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }
    /**
     * Every call site passes exactly one true, so only the active tab's label is shown as
     * selected.
     */
    private void select(boolean  distanceTvb,boolean  numberTvb,boolean  homeTvb){
        distanceTv.setSelected(distanceTvb);
        numberTv.setSelected(numberTvb);
        homeTv.setSelected(homeTvb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.distance_tv:
                select(true,false,false);
                changeFragment(2);
                Stapy=2;
                // Switching tabs re-runs the current query with the new tab's coordinates and
                // type.
                if(siteName.length()>0){
                    getSitesByName(siteName,LocationSp.getInstance(getContext()).getLongitude(0)+"",LocationSp.getInstance(getContext()).getLatitude(0)+"","0");
                }
                break;

            case R.id.station_ll:
                // Opening the site detail needs both the code and a fetched site; until initDate's
                // response arrives, taps do nothing.
                if (!TextUtils.isEmpty(code)&&bean!=null){
                    Intent intent=new Intent(getActivity(), StationUserServiceActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("SiteBycodeBean", bean);
                    startActivity(intent);
                }
                break;
            case R.id.home_tv:
                select(false,false,true);
                changeFragment(3);
                Stapy=3;
                if(siteName.length()>0){
                    getSitesByName(siteName,sLongitude,slatitude,"0");
                }
                break;
            case R.id.number_tv:
                select(false,true,false);
                changeFragment(1);
                Stapy=1;
                if(siteName.length()>0){
                    getSitesByName(siteName,LocationSp.getInstance(getContext()).getLongitude(0)+"",LocationSp.getInstance(getContext()).getLatitude(0)+"","1");
                }
                break ;



        }
    }
    private void changeFragment(int index) {
        // Looking children up by tag recovers fragments the child FragmentManager restored after
        // recreation, when these fields are null again; without this lookup a second copy could be
        // added to R.id.content.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (stationnumberFragment == null) {
            stationnumberFragment = (StationnumberFragment) fm.findFragmentByTag("station_tab_1");
        }
        if (stationDistanceFragment == null) {
            stationDistanceFragment = (StationDistanceFragment) fm.findFragmentByTag("station_tab_2");
        }
        if (homeStationDistanceFragment == null) {
            homeStationDistanceFragment = (HomeStationDistanceFragment) fm.findFragmentByTag("station_tab_3");
        }
        // Every existing tab is hidden first, so after the switch below exactly one tab is
        // visible; a newly created tab is added in the same transaction.
        hideFragments(ft);
        switch (index) {

            case 1:
                if (stationnumberFragment == null) {
                    stationnumberFragment = new StationnumberFragment();
                    ft.add(R.id.content, stationnumberFragment, "station_tab_1");
                } else {
                    ft.show(stationnumberFragment);
                }
                // The child is told whether a query is in the box, so it knows whether to keep
                // search results or show its own list.
                if(siteName.length()>0){
                    stationnumberFragment.steShow(true);
                }else{
                    stationnumberFragment.steShow(false);
                }
                break;
            case 2:
                if (stationDistanceFragment == null) {
                    stationDistanceFragment = new StationDistanceFragment();
                    ft.add(R.id.content, stationDistanceFragment, "station_tab_2");
                } else {
                    ft.show(stationDistanceFragment);
                }
                if(siteName.length()>0){
                    stationDistanceFragment.steShow(true);
                }else{
                    stationDistanceFragment.steShow(false);
                }
                break;
            case 3:
                if (homeStationDistanceFragment == null) {
                    // The tab receives homeTownBean as it is at this moment, which may still be
                    // null; getHomeTownInfo supplies it afterwards.
                    homeStationDistanceFragment = new HomeStationDistanceFragment(homeTownBean);
                    ft.add(R.id.content, homeStationDistanceFragment, "station_tab_3");
                } else {
                    ft.show(homeStationDistanceFragment);
                }
                if(siteName.length()>0){
                    homeStationDistanceFragment.steShow(true);
                }else{
                    homeStationDistanceFragment.steShow(false);
                }
                break;
        }


        // commit applies the transaction asynchronously on the main thread.
        ft.commit();
    }

    private void hideFragments(FragmentTransaction ft) {
        if (stationnumberFragment != null) {
            ft.hide(stationnumberFragment);
        }
        if (stationDistanceFragment != null) {
            ft.hide(stationDistanceFragment);
        }
        if (homeStationDistanceFragment != null) {
            ft.hide(homeStationDistanceFragment);
        }
    }
   /**
    * Holds 1 for the number tab, 2 for the distance tab and 3 for the home tab, and is 0 until
    * initView runs.
    */
   int Stapy;
/**
 * Decimal strings from the latest successful geocode; they stay null until one succeeds.
 */
String sLongitude;
String slatitude;
    /**
     * Starts as "" so the length checks in onClick and changeFragment work before anything is
     * typed.
     */
    private String siteName="";

    /**
     * Both callbacks treat a null result, an error code or a missing location as no result: they
     * toast and keep the previous coordinates.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getLocation() == null) {
                //未能找到结果
                ToastUtils.showToast( "没有检索到结果!");
                return;
            }else{
                 // Coordinates are stored as strings so they can go straight into getSitesByName's
                 // request parameters.
                 sLongitude=result.getLocation().longitude+"";
                 slatitude=result.getLocation().latitude+"";
            }
        }
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getLocation() == null) {
                //未能找到结果
                ToastUtils.showToast( "没有检索到结果!");
                return;
            }else{
                 sLongitude=result.getLocation().longitude+"";
                 slatitude=result.getLocation().latitude+"";
            }
        }
    };
}
