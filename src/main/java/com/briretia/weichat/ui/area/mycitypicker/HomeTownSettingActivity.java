/*
 * Lets the user pick a hometown by drilling down five levels (province, city, district, street,
 * community) in one shared ListView, then submits the chosen community code to the server and
 * updates the locally stored user. The province, city, district and street lists come from data
 * parsed locally by CityParseHelper. The community level is fetched over HTTP for the chosen
 * street. A row click in selectedList builds the next level's adapter and hands its list to
 * mHandler, which swaps the adapter onto the ListView, resets deeper tab labels, sets which tabs
 * are clickable and moves tabIndex, after which updateIndicator slides the underline to that tab.
 * Choosing a community opens a confirmation dialog; on success the remaining edit count is
 * decremented, the user is saved through UserDao, an EnvenCode event is posted and the activity
 * finishes with the code and names as its result.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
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

import com.briretia.weichat.R;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.area.SetHomeTown;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.station.EnvenCode;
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
 * 设置家乡Activity
 */

public class HomeTownSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys of the result Intent set on a successful save: the chosen community code, its
     * short name and its full name.
     */
    public static final String EXTRA_COMMUNITY_CODE = "community_code";
    public static final String EXTRA_COMMUNITY_NAME = "community_name";
    public static final String EXTRA_AREA_ALLNAME = "area_allname";


    /**
     * The EventBus registration pairs with unregister in onDestroy. initData must run before
     * initUI, because initUI stops with a toast when the province list is still empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hometown_setting);
        EventBus.getDefault().register(this);

        // 初始省市区数据
        initData();
        // 初始化视图
        initUI();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloBus(String msg) {

    }

    /**
     * Hides the framework action bar in favour of the layout's own title row, whose left icon is
     * routed to onClick at the end of the class.
     */
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText("选择地区");
    }

    /**
     * Parses the bundled data only when the helper's province list is still empty, so a helper
     * that already holds provinces is not parsed again.
     */
    public void initData() {
        // 解析本地省市数据
        parseHelper = new CityParseHelper();
        if (parseHelper.getProvinceBeanArrayList().isEmpty()) {
            parseHelper.initData(HomeTownSettingActivity.this);
        }
    }

    // 颜色 ff181c20
    private String colorSelected = "#ff181c20";
    // 颜色 ffff4444
    private String colorAlert = "#ffff4444";

    /**
     * Tab labels for the five levels; each shows its placeholder name until an item at that level
     * is picked, then that item's short name.
     */
    private TextView mProTv, mCityTv, mAreaTv, mStreetTv, mCommunityTv;
    /**
     * One ListView serves every level; the tab clicks and mHandler swap which adapter it shows.
     */
    private ListView mCityListView;
    /**
     * Each level's adapter is rebuilt in selectedList from the list of the parent item just
     * picked, so it stays null until its parent level has been chosen, which is why the tab clicks
     * check for null.
     */
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private AreaAdapter mAreaAdapter;
    private StreetAdapter mStreetAdapter;
    private CommunityAdapter mCommunityAdapter;
    private LinearLayout mLLAreaChose;
    private TextView mTvLocation, mTvHomeTown;
    // 被选中的标识
    private View mSelectedLine;

    // 省级列表信息
    private List<ProvinceBean> provinceList;
    // 市级列表信息

    private List<CityBean> cityList;
    // 区县列表信息

    private List<DistrictBean> areaList;
    // 街道列表信息

    private List<StreetBean> streetList;
    // 小区列表

    private List<CommunityBean> communityList;

    private ArrayList<DistrictBean> currentAreaList;

    private ArrayList<CityBean> currentCityList;

    private ArrayList<StreetBean> currentStreetList;

    /**
     * Level currently shown in the list: 0 province, 1 city, 2 district, 3 street, 4 community.
     * selectedList reads it to interpret a row click, and updateIndicator reads it to choose the
     * tab to underline.
     */
    private int tabIndex;

    // 本地省市区解析辅助类
    private CityParseHelper parseHelper;

    /**
     * Holds the confirmation dialog from showNoticeDialog; each call replaces it with a new one.
     */
    private AlertDialog noticeDialog;

    /**
     * When no provinces were parsed this returns early, leaving the listeners unset and the list
     * empty.
     */
    private void initUI() {
        initActionBar();
        tabIndex = 0;

        // Covers initUI being called without initData, so the empty check below never reaches a
        // null helper.
        if (parseHelper == null) {
            parseHelper = new CityParseHelper();
        }
        if (parseHelper.getProvinceBeanArrayList().isEmpty()) {
            Toast.makeText(this, "请先执行init", Toast.LENGTH_SHORT).show();
            return;
        }


        LayoutInflater inflater = LayoutInflater.from(HomeTownSettingActivity.this);

        mLLAreaChose = (LinearLayout) findViewById(R.id.ll_area_chose);

        mCityListView = (ListView) findViewById(R.id.city_listview);

        mProTv = (TextView) findViewById(R.id.province_tv);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mAreaTv = (TextView) findViewById(R.id.area_tv);
        mStreetTv = (TextView) findViewById(R.id.street_tv);
        mCommunityTv = (TextView) findViewById(R.id.community_tv);

        mSelectedLine = findViewById(R.id.selected_line);
        // 顶部导航栏省-市切换

        mProTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 顶部标题省点击
                tabIndex = 0;
                // Going back to a level reuses that level's adapter, which keeps its selected row,
                // and scrolls to that row. A selected position of -1 is treated as nothing picked
                // yet. Deeper labels and adapters are left as they are until a new pick.
                if (mProvinceAdapter != null) {
                    mCityListView.setAdapter(mProvinceAdapter);
                    if (mProvinceAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mProvinceAdapter.getSelectedPosition());
                    }
                }
                // 显示标志
                updateTabVisible();
                // 选择标识动画
                updateIndicator();
            }
        });
        // Same pattern for the city tab. mHandler leaves tabs below the reached level
        // non-clickable, so these handlers fire only for levels already reached.
        mCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 1;
                if (mCityAdapter != null) {
                    mCityListView.setAdapter(mCityAdapter);
                    if (mCityAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mCityAdapter.getSelectedPosition());
                    }
                }
                // 显示标志
                updateTabVisible();
                // 选择标识动画
                updateIndicator();
            }
        });
        mAreaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 2;
                if (mAreaAdapter != null) {
                    mCityListView.setAdapter(mAreaAdapter);
                    if (mAreaAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mAreaAdapter.getSelectedPosition());
                    }
                }
                // 显示标志
                updateTabVisible();
                // 选择标识动画
                updateIndicator();
            }
        });
        mStreetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 3;
                if (mStreetAdapter != null) {
                    mCityListView.setAdapter(mStreetAdapter);
                    if (mStreetAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mStreetAdapter.getSelectedPosition());
                    }
                }
                // 显示标志
                updateTabVisible();
                // 选择标识动画
                updateIndicator();
            }
        });
        mCommunityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 4;
                if (mCommunityAdapter != null) {
                    mCityListView.setAdapter(mCommunityAdapter);
                    if (mCommunityAdapter.getSelectedPosition() != -1) {
                        mCityListView.setSelection(mCommunityAdapter.getSelectedPosition());
                    }
                }
                // 显示标志
                updateTabVisible();
                // 选择标识动画
                updateIndicator();
            }
        });

        /*
         * 底部列表条目选中，根据当前显示的层级处理
         */
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row click goes to selectedList, which reads position against whichever
                // level tabIndex names.
                selectedList(position);
            }
        });
        utils.setBackgroundAlpha(this, 0.5f);


        // 选择标识动画
        updateIndicator();
        // 初始化省级列表数据
        setProvinceListData();


    }


    /**
     * Only the first three tabs are forced visible; the street and community tabs keep whatever
     * visibility the layout gives them.
     */
    private void updateTabVisible() {

        mProTv.setVisibility(View.VISIBLE);
        mCityTv.setVisibility(View.VISIBLE);
        mAreaTv.setVisibility(View.VISIBLE);

    }

    // 选择标识动画
    private void updateIndicator() {
        // Deferred through post, so the tab positions and widths are read after the current pass
        // rather than while onCreate is still setting up the views.
        mLLAreaChose.post(new Runnable() {
            @Override
            public void run() {
                // An index outside 0 to 4 starts no animation.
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
     * Level switches are posted here as messages rather than done inline, so the adapter swap runs
     * after the click handler that built the adapter has returned.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // msg.what carries the level whose list is in msg.obj. The value -1 reloads provinces
            // while keeping the tab labels and tabIndex as they are.
            switch (msg.what) {
                case 1:
                    // 加载市级数据
                    cityList = (List<CityBean>) msg.obj;
                    // The adapter was already built from this same list in selectedList, so the
                    // notify only refreshes it. An empty or null list leaves the previous level on
                    // screen and tabIndex unchanged.
                    mCityAdapter.notifyDataSetChanged();
                    if (cityList != null && !cityList.isEmpty()) {
                        mCityListView.setAdapter(mCityAdapter);
                        tabIndex = 1;

                        // A new province invalidates everything below it, so the city label and
                        // all deeper labels go back to placeholders and only the province and city
                        // tabs stay clickable.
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
                // Initial state: every tab is non-clickable, the province tab included, since
                // nothing has been chosen yet.
                case 0:
                    // 加载省级数据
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

                case 2:
                    // 加载区县级数据
                    areaList = (List<DistrictBean>) msg.obj;
                    mAreaAdapter.notifyDataSetChanged();
                    // As with cities, the district tab and the tabs above it become clickable, and
                    // the street and community tabs are locked until a district is picked.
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
                    // 加载街镇数据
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
                    //加载村级数据
                    communityList = (List<CommunityBean>) msg.obj;
                    mCommunityAdapter.notifyDataSetChanged();
                    // Reaching the community level enables all five tabs.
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
                // Swaps the province adapter back without touching tabIndex, the labels or
                // clickability.
                case -1:
                    // 加载省级数据
                    provinceList = (List<ProvinceBean>) msg.obj;
                    mProvinceAdapter.notifyDataSetChanged();
                    mCityListView.setAdapter(mProvinceAdapter);
                    break;
                default:
                    break;
            }
            // Runs for every message, so the underline follows tabIndex even when an empty list
            // kept the previous level.
            updateIndicator();
            return true;
        }
    });

    /**
     * Province, city and district clicks move down immediately using local child lists. A street
     * click waits for the server's community list, and a community click leads to saving instead
     * of moving further.
     */
    private void selectedList(int position) {
        switch (tabIndex) {
            case 0:
                // 省
                ProvinceBean provinceItem = mProvinceAdapter.getItem(position);
                // The next level's adapter is created before the message is sent, so mHandler case
                // 1 finds mCityAdapter ready to notify and attach.
                if (provinceItem != null) {
                    // 省级点击
                    mProTv.setText("" + provinceItem.getShortName());
                    // 省级列表更新选中标识
                    mProvinceAdapter.updateSelectedPosition(position);
                    mProvinceAdapter.notifyDataSetChanged();
                    // 更新市级信息
                    mCityAdapter = new CityAdapter(HomeTownSettingActivity.this, provinceItem.getList());
                    // 显示市级信息列表
                    mHandler.sendMessage(Message.obtain(mHandler, 1, provinceItem.getList()));
                }
                break;
            case 1:
                // 市
                CityBean cityItem = mCityAdapter.getItem(position);
                // Same flow one level down: the city's district list feeds a new AreaAdapter
                // before case 2 attaches it.
                if (cityItem != null) {
                    // 市级点击
                    mCityTv.setText("" + cityItem.getShortName());
                    // 市级列表更新选中标识
                    mCityAdapter.updateSelectedPosition(position);
                    mCityAdapter.notifyDataSetChanged();
                    // 更新区县级数据；将区县集合赋值
                    mAreaAdapter = new AreaAdapter(HomeTownSettingActivity.this, cityItem.getList());
                    // 显示区县级信息
                    mHandler.sendMessage(Message.obtain(mHandler, 2, cityItem.getList()));
                }
                break;
            case 2:
                // 区/县 -定位当前地区
                DistrictBean areaItem = mAreaAdapter.getItem(position);
                if (areaItem != null) {
                    // 区/县点击
                    mAreaTv.setText("" + areaItem.getShortName());
                    // 区/县列表更新选中标识
                    mAreaAdapter.updateSelectedPosition(position);
                    mAreaAdapter.notifyDataSetChanged();
                    // 区/县本级作为镇/街条目
                    StreetBean districtStreet = new StreetBean();
                    // A synthetic first street stands for the district itself and carries the
                    // district's code, so a user can stop at district level; for example, district
                    // 朝阳 yields an entry named 朝阳本级.
                    districtStreet.setShortName(areaItem.getShortName() + "本级");
                    districtStreet.setCode(areaItem.getCode());
                    // 检测数据集合中是否包含区/县本级，没有则插入
                    boolean isInclude = false;
                    // Any street whose name contains the district's short name counts as present.
                    // The insert changes the district's own list, so a second visit finds 朝阳本级 and
                    // adds nothing.
                    for (int i = 0; i < areaItem.getList().size(); i++) {
                        if (areaItem.getList().get(i).getShortName().contains(areaItem.getShortName())) {
                            isInclude = true;
                            break;
                        }
                    }
                    if (!isInclude) {
                        areaItem.getList().add(0, districtStreet);
                    }

                    // 更新镇/街级信息
                    mStreetAdapter = new StreetAdapter(HomeTownSettingActivity.this, areaItem.getList());
                    // 显示镇/街级
                    mHandler.sendMessage(Message.obtain(mHandler, 3, areaItem.getList()));

                }

                break;
            case 3:
                // 镇/街 -定位当前地区
                StreetBean streetItem = mStreetAdapter.getItem(position);
                // Streets have no local children. The picked street becomes a community-level
                // entry carrying the street's code, and callback fetches the real communities from
                // the server.
                if (streetItem != null) {
                    // 镇/街点击
                    mStreetTv.setText("" + streetItem.getShortName());
                    // 镇/街列表更新选中标识
                    mStreetAdapter.updateSelectedPosition(position);
                    mStreetAdapter.notifyDataSetChanged();

                    // 构造镇/街本级条目
                    CommunityBean communityItem = new CommunityBean();
                    communityItem.setCode(streetItem.getCode());
                    // 名称以本级结尾
                    if (streetItem.getShortName() != null && streetItem.getShortName().contains("本级")) {
                        // Taken when the street is the synthetic district entry, whose name
                        // already contains 本级, so 朝阳本级 does not become 朝阳本级本级.
                        communityItem.setShortName(streetItem.getShortName());
                        communityItem.setAllName(streetItem.getShortName());
                    } else {
                        communityItem.setShortName(streetItem.getShortName() + "本级");
                        communityItem.setAllName(streetItem.getShortName() + "本级");
                    }

                    // Unlike the upper levels, the list switch waits for the network reply; if the
                    // request fails, the street list stays on screen.
                    callback(streetItem, communityItem);
                }
                break;
            case 4:
                // 村/社 -定位当前地区
                CommunityBean communityItem = mCommunityAdapter.getItem(position);
                // A community click does not advance; it only relabels the tab and asks for
                // confirmation before saving.
                if (communityItem != null) {
                    mCommunityTv.setText("" + communityItem.getShortName());
                    showNoticeDialog(communityItem);

                }
                break;
        }
    }


    private void showNoticeDialog(CommunityBean communityBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("注意");
        // The message shows the remaining edit count read from the current user. Because the
        // dialog cannot be cancelled by back or by an outside touch, it closes only through its
        // two buttons, and only 确定 submits.
        builder.setMessage("家乡剩余允许修改次数" + coreManager.getSelf().getServiceSitemodified() + "次，确认修改？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                settingHomeTown(communityBean);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        noticeDialog = builder.create();
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    private void settingHomeTown(CommunityBean communityBean) {
        String hometownCode = communityBean.getCode();
        String hometownName = communityBean.getShortName();


        // 提交家乡设置
        Map<String, String> params = new HashMap<>();
        // The community code and access token go as GET parameters to SETHOMETOWN. The local user
        // changes only when the server returns result code 1 and the local save succeeds.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("hometownCode", hometownCode);
        HttpUtils.get().url(coreManager.getConfig().SETHOMETOWN)
                .params(params)
                .build()
                .execute(new BaseCallback<SetHomeTown>(SetHomeTown.class) {
                    @Override
                    public void onResponse(ObjectResult<SetHomeTown> result) {
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1) {
                            String serviceSitemodified = coreManager.getSelf().getServiceSitemodified();

                            // An empty remaining count is treated as 1, so after the decrement it
                            // is stored as 0; a stored 3 becomes 2.
                            if (TextUtils.isEmpty(serviceSitemodified)) {
                                serviceSitemodified = "1";
                            }
                            int sitemodified = Integer.parseInt(serviceSitemodified);
                            sitemodified -= 1;
                            User user = coreManager.getSelf();
                            user.setHometownCode(hometownCode);
                            user.setHometownName(hometownName);
                            // The reply's code replaces the user's service site code only when it
                            // is non-empty.
                            if (!TextUtils.isEmpty(result.getData().getCode())) {
                                user.setServiceSiteCode(result.getData().getCode());
                            }
                            user.setServiceSitemodified(sitemodified + "");
                            // coreManager gets the updated user, and the EnvenCode event and the
                            // result Intent go out, only after the database update reports
                            // success. Otherwise the activity stays open with a failure toast.
                            boolean insOrUpdate = UserDao.getInstance().updateByUser(user);
                            if (insOrUpdate) {
                                coreManager.setSelf(user);
                                EventBus.getDefault().post(new EnvenCode(hometownCode));
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_COMMUNITY_CODE, communityBean.getCode());
                                intent.putExtra(EXTRA_COMMUNITY_NAME, communityBean.getShortName());
                                intent.putExtra(EXTRA_AREA_ALLNAME, communityBean.getAllName());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Log.e("HomeTownSettingActivity", "本地保存User的家乡失败");
                                ToastUtil.showToast(HomeTownSettingActivity.this, "设置失败");
                            }
                        } else {
                            // Server-side failure: its message is shown when present, a generic
                            // one otherwise.
                            String msg = result.getResultMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToast(HomeTownSettingActivity.this, msg);
                            } else {
                                ToastUtil.showToast(HomeTownSettingActivity.this, "设置失败");
                            }
                        }
                    }

                    // Request errors log and toast and leave the user and the screen unchanged.
                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("HomeTownSettingActivity" + e.getMessage());
                        ToastUtil.showToast(HomeTownSettingActivity.this, "设置失败");
                    }
                });
    }

    // 加载省数据
    private void setProvinceListData() {
        // The province list comes straight from the helper. Its adapter is built before case 0 is
        // sent, because the handler calls notify on it at once.
        provinceList = parseHelper.getProvinceBeanArrayList();

        if (provinceList != null && !provinceList.isEmpty()) {
            mProvinceAdapter = new ProvinceAdapter(HomeTownSettingActivity.this, provinceList);
            // 显示省级信息列表
            mHandler.sendMessage(Message.obtain(mHandler, 0, provinceList));
        } else {
            Toast.makeText(this, "解析本地城市数据失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 底部指示标识动画
     *
     * @param view 点击的TextView
     * @return 指示标识的位移与宽度动画
     */
    private AnimatorSet tabSelectedIndicatorAnimation(final TextView view) {
        // Moves the underline's X from where it is to the tab's X while its width runs from the
        // current layout width to the tab's measured width. One interpolator drives both, so they
        // finish together.
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(mSelectedLine, "X", mSelectedLine.getX(), view.getX());
        final ViewGroup.LayoutParams params = mSelectedLine.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(params.width, view.getMeasuredWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取到属性动画产生的中间值。
                int width = (int) animation.getAnimatedValue();
                // 设置到对象的最终属性上
                params.width = width;
                // Width is applied by setting the layout params again on each frame, which lays
                // the line out again at the new width.
                mSelectedLine.setLayoutParams(params);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(
                outAnimator,
                widthAnimator
        );
        return set;
    }


    private void callback(StreetBean streetBean, CommunityBean communityBean) {
        // The street's code is the parent key for the next-area query that returns its
        // communities.
        String areaCode = streetBean.getCode();
        // 获取社区列表
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", areaCode);
        HttpUtils.get().url(coreManager.getConfig().NEXTAREA)
                .params(params)
                .build()
                .execute(new ListCallback<CommunityBean>(CommunityBean.class) {
                    @Override
                    public void onResponse(ArrayResult<CommunityBean> result) {
                        // A failed result leaves the adapter and the tab untouched; request
                        // errors are only logged.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // The street-level entry built in selectedList is put first, so the
                            // user can pick the street itself. The list from the result is changed
                            // in place and shared with the new adapter and the message.
                            List<CommunityBean> communityBeans = result.getData();
                            // 将镇/街本级条目插入列表首位
                            communityBeans.add(0, communityBean);
                            mCommunityAdapter = new CommunityAdapter(HomeTownSettingActivity.this, communityBeans);
                            // 调用Handler切换条目
                            mHandler.sendMessage(Message.obtain(mHandler, 4, communityBeans));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("HomeTownSettingActivity:" + e.getMessage());
                    }
                });
    }


    /**
     * Only the title bar's back icon is handled; it finishes without setting a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_title_left:
                finish();
                break;
        }
    }
}
