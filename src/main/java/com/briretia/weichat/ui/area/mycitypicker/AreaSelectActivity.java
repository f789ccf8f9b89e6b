/*
 * Lets the user pick an area down five levels (province, city, district, town/street,
 * village/community), or take a shortcut through the history grid, the stored hometown or the
 * current location. onCreate registers with EventBus, initData loads the parsed area tree and this
 * user's history, and initUI wires the tabs and list and then calls setProvinceListData, which
 * posts message 0 to mHandler. Each list tap goes to selectedList, which builds the next level's
 * adapter and posts a message; mHandler then swaps the ListView adapter, sets tabIndex, tab labels
 * and tab clickability, and animates the indicator. Levels 0 to 2 come from the local tree, while
 * the community level is fetched by callback from NEXTAREA. Picking a community, a history entry
 * or a set hometown posts an EnvenCode on EventBus, returns the area under EXTRA_SELECTED_AREA
 * with RESULT_OK, and finishes.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.area.SelectAreaHistoryBean;
import com.briretia.weichat.db.dao.SelectAreaHistoryDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.station.EnvenCode;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择地区
 */
public class AreaSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the SelectAreaHistoryBean returned in the result Intent; choseHomeTown,
     * choseHistoryArea and choseCommunity all put the chosen area under this key.
     */
    public static final String EXTRA_SELECTED_AREA = "area_selected";

    public static final String EXTRA_PROVINCE_CODE = "province_code";
    public static final String EXTRA_CITY_CODE = "city_code";
    public static final String EXTRA_AREA_CODE = "area_code";
    public static final String EXTRA_STREET_CODE = "street_code";
    /**
     * This key, with EXTRA_COMMUNITY_NAME and EXTRA_AREA_ALLNAME, is read from the
     * hometown-setting result in onActivityResult.
     */
    public static final String EXTRA_COMMUNITY_CODE = "community_code";
    public static final String EXTRA_COMMUNITY_NAME = "community_name";
    public static final String EXTRA_AREA_ALLNAME = "area_allname";
    /**
     * Passed to startActivityForResult in choseHomeTown and matched in onActivityResult, so only
     * the result of HomeTownSettingActivity updates the hometown.
     */
    private static final int REQUEST_CODE_SETHOMETOWN = 11;  //定义请求码常量

    private TextView mTvLocation;
    private TextView mTvHomeTown;
    private LinearLayout mLLAreaChose;
    private ListView mCityListView;
    private View mSelectedLine;
    /**
     * These five labels are both tab headers and breadcrumbs: each shows either the chosen name or
     * its level placeholder. mHandler turns their clickability on only up to the level that has
     * been reached.
     */
    private TextView mProTv, mCityTv, mAreaTv, mStreetTv, mCommunityTv;

    /**
     * One adapter per level, each built only after its parent item is picked; the tab click
     * handlers check for null so an unbuilt level is simply not shown.
     */
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private AreaAdapter mAreaAdapter;
    private StreetAdapter mStreetAdapter;
    private CommunityAdapter mCommunityAdapter;

    /**
     * Filled from mHandler message objects; doTest also reads provinceList to match the located
     * province.
     */
    private List<ProvinceBean> provinceList;
    private List<CityBean> cityList;
    private List<DistrictBean> areaList;
    private List<StreetBean> streetList;
    private List<CommunityBean> communityList;

    /**
     * Used only by doTest: each list is set when a located code matches at the level above, and
     * the next step of the walk reads it.
     */
    private ArrayList<CityBean> currentCityList;
    private ArrayList<DistrictBean> currentAreaList;
    private ArrayList<StreetBean> currentStreetList;
    /**
     * Loaded once in initData for the current user; the cast requires the DAO to return an
     * ArrayList.
     */
    private ArrayList<SelectAreaHistoryBean> allAreaHistory;

    private AreaHistoryAdapter mAdapter;
    private RecyclerView mRvAreaHistory;

    private CityParseHelper parseHelper;
    /**
     * Level currently shown, 0 province through 4 community; selectedList and updateIndicator
     * branch on it, and any other value makes both do nothing.
     */
    private int tabIndex;
    private String colorSelected = "#ff181c20";
    private String colorAlert = "#ffff4444";

    /**
     * Raw level objects from the LOCATIONAREA response; only their codes and short names are
     * copied into the string fields below.
     */
    private LocationAreaBean.ProvinceBean locationprovince;
    private LocationAreaBean.CityBean locationcity;
    private LocationAreaBean.TownBean locationtown;
    private LocationAreaBean.StreetBean locationstreet;

    /**
     * Codes that doTest matches against the parsed tree. They stay null until a successful
     * location response contains that level, and while null the matching step for that level is
     * skipped.
     */
    private String locationProvinceCode;
    private String locationCityCode;
    private String locationTownCode;
    private String locationStreetCode;
    private String locationProvinceName;
    private String locationCityName;
    private String locationTownName;
    private String locationStreetName;
    private String community_code;
    private String community_name;

    /**
     * Set in selectedList as each level is tapped, then copied into the history row written by
     * choseCommunity.
     */
    private String selectedProvinceCode;
    private String selectedCityCode;
    private String selectedAreaCode;
    private String selectedStreetCode;
    private String selectedCommunityCode;

    /**
     * Filled from the user profile in getMyHomeTown, or from the hometown activity result;
     * choseHomeTown returns them when a hometown is set.
     */
    private String myHomeTownCode;
    private String myHomeTownName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select);
        // Registration is undone in onDestroy; it needs the @Subscribe method below.
        EventBus.getDefault().register(this);
        // initData must run before initUI, because initUI reads parseHelper and allAreaHistory.
        initData();
        initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(String str) {

    }

    /**
     * Parses the local area data through the helper only when its province list is empty, then
     * loads the signed-in user's saved area history.
     */
    public void initData() {
        parseHelper = new CityParseHelper();
        if (parseHelper.getProvinceBeanArrayList().isEmpty()) {
            parseHelper.initData(this);
        }
        final String userId = coreManager.getSelf().getUserId();
        // History rows are keyed by user id, so each account sees only its own past selections.
        allAreaHistory = (ArrayList<SelectAreaHistoryBean>) SelectAreaHistoryDao.getInstance().getAllAreaHistory(userId);
    }

    /**
     * 我的家乡
     */
    private void getMyHomeTown() {
        myHomeTownCode = coreManager.getSelf().getHometownCode();
        myHomeTownName = coreManager.getSelf().getHometownName();
        if (TextUtils.isEmpty(myHomeTownCode) || TextUtils.isEmpty(myHomeTownName)) {
            mTvHomeTown.setText("家乡：未设置");
            HOMETOWNCLICKTYPE = 0;
        } else {
            mTvHomeTown.setText("家乡：" + myHomeTownName);
            HOMETOWNCLICKTYPE = 1;
        }

    }

    /**
     * 获取定位所在的地区内容
     */
    private void getLocationArea() {
        // Reads the last stored location names, with an empty string as the default for each, so
        // the emptiness test below works without null checks.
        String provinceName = LocationSp.getInstance(this).getProvinceName("");
        String cityName = LocationSp.getInstance(this).getCityName("");
        String districtName = LocationSp.getInstance(this).getDistrictName("");
        String streetName = LocationSp.getInstance(this).getStreetName("");
        // The fixed defaults are only used when no coordinates have been stored.
        float longitude= LocationSp.getInstance(this).getLongitude(110.286804f);
        float latitude= LocationSp.getInstance(this).getLatitude(26.523151f);
        // The request is skipped only when all four names are empty; a single non-empty name, such
        // as a province alone, is enough to send it.
        if (provinceName.isEmpty() && cityName.isEmpty() && districtName.isEmpty() && streetName.isEmpty()) {
           //四个都是空
            mTvLocation.setText("定位失败");
        } else {
            // Shown before the request; both onResponse and onError dismiss it.
            DialogHelper.showDefaulteMessageProgressDialog(this);
            Map<String, String> params = new HashMap<>();
            params.put("access_token", coreManager.getSelfStatus().accessToken);
            params.put("area1", provinceName);
            params.put("area2", cityName);
            params.put("area3", districtName);
            params.put("area4", streetName);
            params.put("lon", longitude+"");
            params.put("lat", latitude+"");
            Log.e("地址","area1"+provinceName+"area2"+cityName+"area3"+districtName+"area4"+streetName);
            HttpUtils.get().url(coreManager.getConfig().LOCATIONAREA)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LocationAreaBean>(LocationAreaBean.class) {
                        @Override
                        public void onResponse(ObjectResult<LocationAreaBean> result) {
                            DialogHelper.dismissProgressDialog();
                            // Only result code 1 with non-null data counts as success; any other
                            // response dismisses the dialog and leaves the label unchanged.
                            if (result.getResultCode() == 1 && result.getData() != null) {
                                LocationAreaBean data = result.getData();
                                locationprovince = data.getProvince();
                                locationcity = data.getCity();
                                locationtown = data.getTown();
                                locationstreet = data.getStreet();
                                // Each level is null-checked on its own, so a response that lacks
                                // a street still fills province, city and town, and the street
                                // fields keep any earlier value.
                                if (locationprovince != null) {
                                    locationProvinceCode = locationprovince.getCode();
                                    locationProvinceName = locationprovince.getShortName();
                                }
                                if (locationcity != null) {
                                    locationCityCode = locationcity.getCode();
                                    locationCityName = locationcity.getShortName();
                                }
                                if (locationtown != null) {
                                    locationTownCode = locationtown.getCode();
                                    locationTownName = locationtown.getShortName();
                                }
                                if (locationstreet != null) {
                                    locationStreetCode = locationstreet.getCode();
                                    locationStreetName = locationstreet.getShortName();
                                }
                                // The label shows the most specific name available. For example,
                                // with an empty street name and a town name present, it reads
                                // "当前位置：" plus the town, and it reads "定位失败" only when all four
                                // names are empty.
                                if (!TextUtils.isEmpty(locationStreetName)) {
                                    mTvLocation.setText("当前位置：" + locationStreetName);
                                } else if (!TextUtils.isEmpty(locationTownName)) {
                                    mTvLocation.setText("当前位置：" + locationTownName);
                                } else if (!TextUtils.isEmpty(locationCityName)) {
                                    mTvLocation.setText("当前位置：" + locationCityName);
                                } else if (!TextUtils.isEmpty(locationProvinceName)) {
                                    mTvLocation.setText("当前位置：" + locationProvinceName);
                                } else {
                                    mTvLocation.setText("定位失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            AppLog.e("获取定位地区失败" + e.getMessage());
                            // On a network failure the label reads "定位失败", so the location codes
                            // stay null and doTest matches nothing.
                            mTvLocation.setText("定位失败");
                            DialogHelper.dismissProgressDialog();
                        }
                    });
        }

    }

    private void initActionBar() {
        // Hides the platform action bar and uses the layout's own title row instead; the back
        // arrow is handled by onClick at the end of the class.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_title_center);
        textView.setText("选择地区");
    }

    private void initUI() {
        initActionBar();
        tabIndex = 0;
        if (parseHelper == null) {
            parseHelper = new CityParseHelper();
        }
        // With no parsed provinces the method returns before any view is looked up, so no listener
        // is set, no location request is sent and no list appears.
        if (parseHelper.getProvinceBeanArrayList().isEmpty()) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        mRvAreaHistory = findViewById(R.id.rv_areahistory);
        mTvLocation = (TextView) findViewById(R.id.tv_location);  //定位设置
        mTvHomeTown = (TextView) findViewById(R.id.tv_hometown);
        mLLAreaChose = (LinearLayout) findViewById(R.id.ll_area_chose);
        mCityListView = (ListView) findViewById(R.id.city_listview);
        mProTv = (TextView) findViewById(R.id.province_tv);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mAreaTv = (TextView) findViewById(R.id.area_tv);
        mStreetTv = (TextView) findViewById(R.id.street_tv);
        mCommunityTv = (TextView) findViewById(R.id.community_tv);
        mSelectedLine = (View) findViewById(R.id.selected_line);
        final LinearLayout ll_areahistory = (LinearLayout) findViewById(R.id.ll_areahistory);

        // Each tab header sets tabIndex, puts back that level's existing adapter and scrolls to
        // its remembered selection; mHandler keeps deeper tabs unclickable until their parent is
        // chosen.
        mProTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 0;
                if (mProvinceAdapter != null) {
                    mCityListView.setAdapter(mProvinceAdapter);
                    // 多次点击状态时，对应保留选中item
                    if (mProvinceAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mProvinceAdapter.getSelectedPosition());
                    }
                }
                updateTabVisible();
                updateIndicator();
            }
        });
        mCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 1;
                if (mCityAdapter != null) {
                    mCityListView.setAdapter(mCityAdapter);
                    // getSelectedPosition returns -1 when nothing was picked at this level, and in
                    // that case the list stays at its default scroll.
                    if (mCityAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mCityAdapter.getSelectedPosition());
                    }
                }
                updateTabVisible();
                updateIndicator();
            }
        });
        mAreaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 2;
                if (mAreaAdapter != null) {
                    mCityListView.setAdapter(mAreaAdapter);
                    if (mAreaAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mAreaAdapter.getSelectedPosition());
                    }
                }
                updateTabVisible();
                updateIndicator();
            }
        });
        mStreetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 3;
                if (mStreetAdapter != null) {
                    mCityListView.setAdapter(mStreetAdapter);
                    if (mStreetAdapter.getSelectedPosition() != -1) {

                        mCityListView.setSelection(mStreetAdapter.getSelectedPosition());
                    }
                }
                updateTabVisible();
                updateIndicator();
            }
        });
        mCommunityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 4;
                if (mCommunityAdapter != null) {
                    mCityListView.setAdapter(mCommunityAdapter);
                    if (mCommunityAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mCommunityAdapter.getSelectedPosition());
                    }
                }
                updateTabVisible();
                updateIndicator();
            }
        });

        // All levels share one ListView, so item taps go to selectedList, which uses tabIndex to
        // know which adapter the position belongs to.
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedList(position);
            }
        });
        mTvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doTest needs the location codes from getLocationArea's async response; a tap
                // before that response arrives finds the codes null and changes nothing.
                doTest();//当前位置
            }
        });

        mTvHomeTown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseHomeTown();
            }
        });
        mAdapter = new AreaHistoryAdapter(this);
        // History entries are laid out two per row.
        GridLayoutManager gm = new GridLayoutManager(this, 2);
        mRvAreaHistory.setLayoutManager(gm);
        mRvAreaHistory.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ArrayList<SelectAreaHistoryBean> list) {
                SelectAreaHistoryBean selectAreaHistoryBean = list.get(position);
                choseHistoryArea(selectAreaHistoryBean);
            }
        });
        // The history section is made visible only when this user has saved entries; otherwise it
        // keeps its layout default.
        if (allAreaHistory.size() > 0) {
            ll_areahistory.setVisibility(View.VISIBLE);
            mAdapter.setData(allAreaHistory);
        }
        getLocationArea();//根据经纬度逆向查询地区
        getMyHomeTown();
        utils.setBackgroundAlpha(this, 0.5f);
        // The first indicator run is posted after layout, so it moves to the province tab with
        // real measurements.
        updateIndicator();
        // Runs last so the province adapter and message 0 come after every view and listener is
        // ready.
        setProvinceListData();
    }

    /**
     * Only the first three tabs are forced visible; the street and community tabs are left as they
     * are.
     */
    private void updateTabVisible() {
        mProTv.setVisibility(View.VISIBLE);
        mCityTv.setVisibility(View.VISIBLE);
        mAreaTv.setVisibility(View.VISIBLE);
    }

    private void updateIndicator() {
        // Posting to the container defers the animation until layout, so getX and getMeasuredWidth
        // are non-zero even on the first call from initUI.
        mLLAreaChose.post(new Runnable() {
            @Override
            public void run() {
                switch (tabIndex) {
                    case 0:
                        tabSelectedIndicatorAnimation(mProTv).start();
                        break;
                    case 1:
                        tabSelectedIndicatorAnimation(mCityTv).start();
                        break;
                    case 2:
                        tabSelectedIndicatorAnimation(mAreaTv).start();
                        break;
                    case 3:
                        tabSelectedIndicatorAnimation(mStreetTv).start();
                        break;
                    case 4:
                        tabSelectedIndicatorAnimation(mCommunityTv).start();
                        break;
                }
            }
        });
    }


    /**
     * 0 means no hometown is set, so a tap opens the setting screen; 1 means a tap returns the
     * hometown right away. getMyHomeTown and onActivityResult set it.
     */
    private int HOMETOWNCLICKTYPE = 0;  //0 点击家乡 未设置 ，1 点击家乡之后设置好了
    private void choseHomeTown() {
        if (HOMETOWNCLICKTYPE == 0) {
            Intent intent = new Intent(AreaSelectActivity.this, HomeTownSettingActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SETHOMETOWN);
        } else {
            // The returned bean carries only the community code and name; the province to street
            // codes stay unset and no history row is written for a hometown pick.
            final SelectAreaHistoryBean selectAreaHistoryBean = new SelectAreaHistoryBean();
            selectAreaHistoryBean.setCommunityCode(myHomeTownCode);
            selectAreaHistoryBean.setCommunityName(myHomeTownName);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED_AREA, selectAreaHistoryBean);
            setResult(RESULT_OK, intent);
            // finish only schedules closing, so the event below is still posted.
            finish();
            //通过EvenBus通知其他的页面
            String ownEncode = myHomeTownCode;
            EventBus.getDefault().post(new EnvenCode(ownEncode));
        }

    }

    //列表条目点击
    private void selectedList(int position) {
        switch (tabIndex) {
            case 0:
                ProvinceBean provinceBean = mProvinceAdapter.getItem(position);
                if (provinceBean != null) {
                    mProTv.setText("" + provinceBean.getShortName());
                    mProvinceAdapter.updateSelectedPosition(position);
                    selectedProvinceCode = provinceBean.getCode();
                    mProvinceAdapter.notifyDataSetChanged();
                    // The city adapter must exist before message 1 is handled; creating it after
                    // the send would let the handler touch a null or stale adapter.
                    mCityAdapter = new CityAdapter(this, provinceBean.getList());
                    //获得市级分类
                    Handler mHandler = this.mHandler;
                    // The message is queued on the main looper, so the list switch happens after
                    // this click handler returns.
                    mHandler.sendMessage(Message.obtain(mHandler, 1, provinceBean.getList()));
                }
                break;
            case 1:
                CityBean cityBean = mCityAdapter.getItem(position);
                if (cityBean != null) {
                    mCityTv.setText("" + cityBean.getShortName());
                    mCityAdapter.updateSelectedPosition(position);
                    selectedCityCode = cityBean.getCode();
                    mCityAdapter.notifyDataSetChanged();
                    mAreaAdapter = new AreaAdapter(this, cityBean.getList());
                    //获得区级分类
                    Handler mHandler = this.mHandler;
                    mHandler.sendMessage(Message.obtain(mHandler, 2, cityBean.getList()));
                }
                break;
            case 2:
                DistrictBean districtBean = mAreaAdapter.getItem(position);
                if (districtBean != null) {
                    mAreaTv.setText("" + districtBean.getShortName()); //改变显示
                    mAreaAdapter.updateSelectedPosition(position);
                    selectedAreaCode = districtBean.getCode();
                    mAreaAdapter.notifyDataSetChanged();

                    //选在区县之后 获取下一级街道
                    StreetBean streetBean11 = new StreetBean();
                    streetBean11.setShortName(districtBean.getShortName() + "本级");
                    streetBean11.setCode(selectedAreaCode);
                    boolean show = false;
                    // The entry is added only if no street name already contains the district
                    // name. For example, for district "A区" the first pick inserts "A区本级" at index
                    // 0, and a second pick finds that entry, since it contains "A区", and adds
                    // nothing more.
                    for (int i = 0; i < districtBean.getList().size(); i++) {
                        if (districtBean.getList().get(i).getShortName().contains(districtBean.getShortName())) {
                            show = true;
                            break;
                        }
                    }
                    if (show == false) {
                        // This changes the district's list inside the parsed tree in place, which
                        // is why the containment check above is needed to avoid duplicates.
                        districtBean.getList().add(0, streetBean11);
                    }
                    mStreetAdapter = new StreetAdapter(this, districtBean.getList());
                    Handler mHandler = this.mHandler;
                    mHandler.sendMessage(Message.obtain(mHandler, 3, districtBean.getList()));
                }
                break;
            case 3:
                StreetBean streetBean = mStreetAdapter.getItem(position);
                if (streetBean != null) {
                    mStreetTv.setText("" + streetBean.getShortName());
                    mStreetAdapter.updateSelectedPosition(position);
                    selectedStreetCode = streetBean.getCode();
                    mStreetAdapter.notifyDataSetChanged();
                    // A matching "本级" community entry with the street's code is built here;
                    // callback puts it first in the fetched list.
                    CommunityBean communityBean = new CommunityBean();
                    communityBean.setCode(selectedStreetCode);
                    // The synthetic street entry already ends in "本级", so its name is used as is
                    // instead of becoming "…本级本级".
                    if (streetBean.getShortName() != null && streetBean.getShortName().contains("本级")) {
                        communityBean.setShortName(streetBean.getShortName());
                        communityBean.setAllName(streetBean.getShortName());
                    } else {
                        communityBean.setShortName(streetBean.getShortName() + "本级");
                        communityBean.setAllName(streetBean.getShortName() + "本级");
                    }
                    //根据镇街code获取村社区名称
                    callback(selectedStreetCode, communityBean);
                }
                break;
            case 4:
                CommunityBean communityBean = mCommunityAdapter.getItem(position);
                if (communityBean != null) {
                    mCommunityTv.setText("" + communityBean.getShortName());
                    // A community tap ends selection: choseCommunity writes history, returns the
                    // result and finishes.
                    choseCommunity(communityBean);
                }
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so messages are handled on the main looper.
     * what is the level to show and obj is that level's list; levels 1 to 4 switch the view only
     * when the list is non-empty, and otherwise the current level stays on screen.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the province list without resetting the tab labels or clickability.
                case -1:
                    provinceList = (List<ProvinceBean>) msg.obj;
                    mProvinceAdapter.notifyDataSetChanged();
                    mCityListView.setAdapter(mProvinceAdapter);
                    break;
                // Full reset: back to the province level, every label back to its placeholder and
                // every tab unclickable.
                case 0:
                    provinceList = (List<ProvinceBean>) msg.obj;
                    mProvinceAdapter.notifyDataSetChanged();
                    mCityListView.setAdapter(mProvinceAdapter);
                    tabIndex = 0;
                    mProTv.setText("省份");
                    mCityTv.setText("城市");
                    mAreaTv.setText("区县");
                    mStreetTv.setText("镇/街道");
                    mCommunityTv.setText("村/社区");
                    mProTv.setClickable(false);
                    mCityTv.setClickable(false);
                    mAreaTv.setClickable(false);
                    mStreetTv.setClickable(false);
                    mCommunityTv.setClickable(false);
                    break;
                case 1:
                    // The adapter is notified before the emptiness check, so it must already
                    // exist. Each level case turns on tabs up to its own level, turns off the
                    // deeper ones and resets their labels.
                    cityList = (List<CityBean>) msg.obj;
                    mCityAdapter.notifyDataSetChanged();
                    if (cityList != null && !cityList.isEmpty()) {
                        mCityListView.setAdapter(mCityAdapter);
                        tabIndex = 1;
                        mCityTv.setText("城市");
                        mAreaTv.setText("区县");
                        mStreetTv.setText("镇/街道");
                        mCommunityTv.setText("村/社区");
                        mProTv.setClickable(true);
                        mCityTv.setClickable(true);
                        mAreaTv.setClickable(false);
                        mStreetTv.setClickable(false);
                        mCommunityTv.setClickable(false);
                    }
                    break;
                case 2:
                    areaList = (List<DistrictBean>) msg.obj;
                    mAreaAdapter.notifyDataSetChanged();
                    if (areaList != null && !areaList.isEmpty()) {
                        mCityListView.setAdapter(mAreaAdapter);
                        tabIndex = 2;
                        mAreaTv.setText("区县");
                        mStreetTv.setText("镇/街道");
                        mCommunityTv.setText("村/社区");
                        mProTv.setClickable(true);
                        mCityTv.setClickable(true);
                        mAreaTv.setClickable(true);
                        mStreetTv.setClickable(false);
                        mCommunityTv.setClickable(false);
                    }
                    break;
                case 3:
                    streetList = (List<StreetBean>) msg.obj;
                    mStreetAdapter.notifyDataSetChanged();
                    if (streetList != null && !streetList.isEmpty()) {
                        mCityListView.setAdapter(mStreetAdapter);
                        tabIndex = 3;
                        mStreetTv.setText("镇/街道");
                        mCommunityTv.setText("村/社区");
                        mProTv.setClickable(true);
                        mCityTv.setClickable(true);
                        mAreaTv.setClickable(true);
                        mStreetTv.setClickable(true);
                        mCommunityTv.setClickable(false);
                    }
                    break;
                case 4:
                    communityList = (List<CommunityBean>) msg.obj;
                    mCommunityAdapter.notifyDataSetChanged();
                    if (communityList != null && !communityList.isEmpty()) {
                        mCityListView.setAdapter(mCommunityAdapter);
                        tabIndex = 4;
                        mCommunityTv.setText("村/社区");
                        mProTv.setClickable(true);
                        mCityTv.setClickable(true);
                        mAreaTv.setClickable(true);
                        mStreetTv.setClickable(true);
                        mCommunityTv.setClickable(true);
                    }
                    break;
            }
            // Runs for every message, so the indicator follows tabIndex even when a case left it
            // unchanged.
            updateIndicator();
            return true;
        }
    });

    //选中历史地址，直接返回消息
    private void choseHistoryArea(SelectAreaHistoryBean selectAreaHistoryBean) {
        String code = selectAreaHistoryBean.getCommunityCode();
        //通过EvenBus通知其他的页面
        EventBus.getDefault().post(new EnvenCode(code));
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_AREA, selectAreaHistoryBean);
        setResult(RESULT_OK, intent);
        finish();
        return;
    }

    //选中村社区，保存历史并返回消息
    private void choseCommunity(CommunityBean comBean) {
        String code = comBean.getCode();
        //通过EvenBus通知其他的页面
        EventBus.getDefault().post(new EnvenCode(code));

        //暂存用户所选的地区code
        PreferenceUtils.putString(MyApplication.getContext(), "my_chosearea" + coreManager.getSelf().getUserId(), String.valueOf(code));
        //保存到本地历史
        SelectAreaHistoryBean selectAreaHistoryBean = new SelectAreaHistoryBean();
        selectAreaHistoryBean.setUserId(coreManager.getSelf().getUserId());
        selectAreaHistoryBean.setProvinceCode(selectedProvinceCode);
        selectAreaHistoryBean.setCityCode(selectedCityCode);
        selectAreaHistoryBean.setAreaCode(selectedAreaCode);
        selectAreaHistoryBean.setStreetCode(selectedStreetCode);
        selectAreaHistoryBean.setCommunityCode(code);
        selectAreaHistoryBean.setCommunityName(comBean.getShortName());
        // The row is written before finish, so the next opening of this screen lists it in the
        // history grid.
        SelectAreaHistoryDao.getInstance().createAreaHistory(selectAreaHistoryBean);
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_AREA, selectAreaHistoryBean);
        setResult(RESULT_OK, intent);
        finish();
        return;
    }


    /**
     * 当前位置
     */
    private void doTest() {
        /*
         *重新初始化条目
         */
        if (provinceList != null && !provinceList.isEmpty() && locationProvinceCode != null) {
            for (int i = 0; i < provinceList.size(); i++) {
                if (provinceList.get(i).getCode().equals(locationProvinceCode)) {
                    mProTv.setText(provinceList.get(i).getShortName());
                    mProvinceAdapter.updateSelectedPosition(i);
                    mProvinceAdapter.notifyDataSetChanged();
                    // Only the adapters and labels for province and city are updated here; no
                    // message 1 or 2 is sent, so the list view changes only at the street step.
                    mCityAdapter = new CityAdapter(this, provinceList.get(i).getList());
                    this.currentCityList = provinceList.get(i).getList();
                    break;
                }
            }
        }
        if (currentCityList != null && !currentCityList.isEmpty() && locationCityCode != null) {
            for (int i = 0; i < currentCityList.size(); i++) {
                if (currentCityList.get(i).getCode().equals(locationCityCode)) {
                    mCityTv.setText(currentCityList.get(i).getShortName());
                    mCityAdapter.updateSelectedPosition(i);
                    mCityAdapter.notifyDataSetChanged();
                    mAreaAdapter = new AreaAdapter(this, currentCityList.get(i).getList());
                    this.currentAreaList = currentCityList.get(i).getList();
                    break;
                }
            }
        }
        if (currentAreaList != null && !currentAreaList.isEmpty() && locationTownCode != null) {
            for (int i = 0; i < currentAreaList.size(); i++) {
                if (currentAreaList.get(i).getCode().equals(locationTownCode)) {
                    mAreaTv.setText(currentAreaList.get(i).getShortName());
                    mAreaAdapter.updateSelectedPosition(i);
                    mAreaAdapter.notifyDataSetChanged();
                    mStreetAdapter = new StreetAdapter(this, currentAreaList.get(i).getList());
                    this.currentStreetList = currentAreaList.get(i).getList();
                    //要获得街道分类
                    Handler mHandler = this.mHandler;
                    // Message 3 shows the street list and makes the first four tabs clickable,
                    // which also covers the city and district levels skipped above.
                    mHandler.sendMessage(Message.obtain(mHandler, 3, currentAreaList.get(i).getList()));
                    break;
                }
            }
        }
        if (currentStreetList != null && !currentStreetList.isEmpty() && locationStreetCode != null) {
            for (int i = 0; i < currentStreetList.size(); i++) {
                if (currentStreetList.get(i).getCode().equals(locationStreetCode)) {
                    mStreetTv.setText(currentStreetList.get(i).getShortName());
                    mStreetAdapter.updateSelectedPosition(i);
                    mStreetAdapter.notifyDataSetChanged();
                    //根据当前定位获取到的镇街code获取当前镇街下的村社区名称,
                    //获取到第一个就出来，避免发生多次请求
                    CommunityBean communityBean = new CommunityBean();
                    communityBean.setCode(currentStreetList.get(i).getCode());
                    if (currentStreetList.get(i).getShortName() != null && currentStreetList.get(i).getShortName().contains("本级")) {
                        communityBean.setAllName(currentStreetList.get(i).getShortName());
                        communityBean.setShortName(currentStreetList.get(i).getShortName());
                    } else {
                        communityBean.setAllName(currentStreetList.get(i).getShortName() + "本级");
                        communityBean.setShortName(currentStreetList.get(i).getShortName() + "本级");
                    }
                    callback(locationStreetCode, communityBean);

                    // Stops after the first match so only one community request is sent.
                    break;
                }
            }

        }
    }


    /**
     * Shows a toast and stops when parsing produced no provinces; otherwise it builds the province
     * adapter before message 0, because the handler notifies it.
     */
    private void setProvinceListData() {
        provinceList = parseHelper.getProvinceBeanArrayList();
        if (provinceList == null || provinceList.isEmpty()) {

            Toast.makeText(this, "解析本地城市数据失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        mProvinceAdapter = new ProvinceAdapter(this, provinceList);
        mHandler.sendMessage(Message.obtain(mHandler, 0, provinceList));
    }

    /**
     * Builds an animation that moves the underline from its current X to the tab's X and changes
     * its width from the current layout width to the tab's measured width; both run together with
     * one interpolator. It is returned unstarted and updateIndicator starts it.
     */
    private AnimatorSet tabSelectedIndicatorAnimation(TextView location) {

        ObjectAnimator translation = ObjectAnimator.ofFloat(mSelectedLine, "X", mSelectedLine.getX(), location.getX());
        final ViewGroup.LayoutParams layoutParams = mSelectedLine.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(layoutParams.width, location.getMeasuredWidth());

        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Width has no animatable property here, so each frame writes it into the layout
                // params and sets them again, which triggers a relayout.
                layoutParams.width = (int) animation.getAnimatedValue();
                mSelectedLine.setLayoutParams(layoutParams);
            }
        });


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(translation, widthAnimator);
        return animatorSet;
    }

    //根据镇街code 获取村社区列表
    private void callback(String code, final CommunityBean comBean) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().NEXTAREA)
                .params(params)
                .build()
                .execute(new ListCallback<CommunityBean>(CommunityBean.class) {
                    @Override
                    public void onResponse(ArrayResult<CommunityBean> result) {
                        DialogHelper.dismissProgressDialog();
                        List<CommunityBean> mapData = result.getData();
                        // A null result becomes an empty list, so the "本级" entry is always
                        // present. For example, two returned communities give three rows with
                        // comBean at position 0.
                        if (mapData == null) {
                            mapData = new ArrayList<>();
                        }
                        mapData.add(0, comBean);
                        mCommunityAdapter = new CommunityAdapter(AreaSelectActivity.this, mapData);
                        // If the request succeeds the list always has at least comBean, so message
                        // 4 always switches to the community level.
                        mHandler.sendMessage(Message.obtain(mHandler, 4, mapData));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        AppLog.e("PPPPPPPPPPPP33    " + e.getMessage());
                        ToastUtil.showToast(AreaSelectActivity.this, "获取地区失败");
                    }
                });
    }

    /**
     * 接收设置家乡页面返回的家乡code和名称
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only the hometown request with RESULT_OK and a non-null Intent; a cancelled
        // setting screen leaves HOMETOWNCLICKTYPE at 0.
        if (requestCode == REQUEST_CODE_SETHOMETOWN && resultCode == RESULT_OK && data != null) {
            myHomeTownCode = data.getStringExtra(EXTRA_COMMUNITY_CODE);
            myHomeTownName = data.getStringExtra(EXTRA_COMMUNITY_NAME);
            String myAllName = data.getStringExtra(EXTRA_AREA_ALLNAME);
            mTvHomeTown.setText("家乡：" + myHomeTownName);

            // From now on a hometown tap returns the new hometown directly instead of opening the
            // setting screen again.
            HOMETOWNCLICKTYPE = 1;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back arrow is handled here; every other click has its own listener
        // set in initUI.
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }
}
