/*
 * Walks the user down a five-level region picker (province, city, district, street, community),
 * then saves the chosen community as the user's residence and returns it to the caller. The first
 * four levels come from local data parsed by CityParseHelper, while communities are fetched from
 * the server for the chosen street. One ListView is reused for every level: selectedList builds
 * the adapter for the next level and posts a message whose what is that level's index, and
 * mHandler installs the adapter, moves tabIndex and resets tab labels and clickability. tabIndex
 * is shared by the tab listeners, selectedList, mHandler and updateIndicator, and initData must
 * run before initUI, which stops early when no provinces are loaded.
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
import com.briretia.weichat.bean.area.SetResidence;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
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

/**
 *设置常驻地
 */
public class ResidenceSettingActivity extends BaseActivity  implements View.OnClickListener{

    private TextView mTvHomeTown;
    private TextView mTvLocation;
    private LinearLayout mLLAreaChose;
    private ListView mCityListView;

    /**
     * Current level shown in the list, from 0 for province to 4 for community; selectedList uses
     * it to pick which adapter a tapped row belongs to, and updateIndicator uses it to choose the
     * tab the underline slides to.
     */
    private int tabIndex;

    private TextView mProTv, mCityTv, mAreaTv,mStreetTv,mCommunityTv;
    private View mSelectedLine;

    /**
     * Source of the province tree; each province, city and district bean carries its child list,
     * which is how the lower levels are reached without further parsing.
     */
    private CityParseHelper parseHelper;
    /**
     * Set by mHandler from the posted message object each time a level is shown, so each list
     * holds the children of the most recent pick at the level above.
     */
    private List<ProvinceBean> provinceList;
    private List<CityBean> cityList;
    private List<DistrictBean> areaList;
    private List<StreetBean> streetList;
    private List<CommunityBean> communityList;

    /**
     * Each adapter is rebuilt when an item at the level above is picked, so an adapter always
     * reflects the latest parent; one stays null until its level has been reached once.
     */
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private AreaAdapter mAreaAdapter;
    private StreetAdapter mStreetAdapter;
    private CommunityAdapter mCommunityAdapter;

    private ArrayList<DistrictBean> currentAreaList;
    private ArrayList<CityBean> currentCityList;
    private ArrayList<StreetBean> currentStreetList;

    private String colorSelected = "#ff181c20";
    private String colorAlert = "#ffff4444";

    /**
     * Keys of the result intent sent back with RESULT_OK once the residence has been saved on the
     * server and locally.
     */
    public static final String EXTRA_COMMUNITY_CODE = "community_code";
    public static final String EXTRA_COMMUNITY_NAME = "community_name";
    public static final String EXTRA_AREA_ALLNAME = "area_allname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hometown_setting);
        // initData has to come first, because initUI checks the helper's province list and returns
        // before wiring any view if it is empty.
        initData();
        initUI();
    }

    public void initData() {
        parseHelper = new CityParseHelper();
        // Local city data is parsed only when the helper has no provinces yet.
        if (parseHelper.getProvinceBeanArrayList().isEmpty()) {
            // 初始化城市数据
            parseHelper.initData(this);
        }
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("选择地区");
    }
    
    private void initUI() {
        initActionBar();
        tabIndex = 0;
        if (parseHelper == null) {
            parseHelper = new CityParseHelper();
        }
        // Returning here leaves the view fields and adapters null, so no list, tabs or indicator
        // are set up for this screen.
        if (parseHelper.getProvinceBeanArrayList().isEmpty()) {
            Toast.makeText(this, "请先执行init", Toast.LENGTH_SHORT).show();
            return;
        }
 
        
        LayoutInflater inflater = LayoutInflater.from(this);
        mLLAreaChose = (LinearLayout) findViewById(R.id.ll_area_chose);
        mCityListView = (ListView) findViewById(R.id.city_listview);

        mProTv = (TextView) findViewById(R.id.province_tv);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mAreaTv = (TextView) findViewById(R.id.area_tv);
        mStreetTv = (TextView) findViewById(R.id.street_tv);
        mCommunityTv = (TextView) findViewById(R.id.community_tv);

        mSelectedLine = findViewById(R.id.selected_line);
        // Tapping a tab goes back to that level: its existing adapter is reinstalled and the list
        // scrolls to the row picked earlier, where -1 means nothing has been picked at that level.
        mProTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 0;
                if (mProvinceAdapter != null) {
                    mCityListView.setAdapter(mProvinceAdapter);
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

        // Every row tap goes through selectedList, which reads tabIndex to know which level the
        // row belongs to.
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedList(position);
            }
        });
        
        utils.setBackgroundAlpha(this, 0.5f);
        // The indicator is placed on the province tab, and setProvinceListData then posts message
        // 0, which fills the list and sets the initial tab state.
        updateIndicator();
        setProvinceListData();
    }

    /**
     * Only the first three tabs are made visible here; the street and community tabs keep whatever
     * visibility the layout gives them.
     */
    private void updateTabVisible() {

        mProTv.setVisibility(View.VISIBLE);
        mCityTv.setVisibility(View.VISIBLE);
        mAreaTv.setVisibility(View.VISIBLE);

    }

    /**
     * For levels 0 to 2 the picked item's child list becomes the next adapter and is posted with
     * what set to the next level. For example, on tab 1 tapping row 3 writes that city's name on
     * the city tab, marks row 3, builds an AreaAdapter for its districts and posts what 2. If the
     * child list is empty, the handler leaves tabIndex and the shown adapter unchanged, so the
     * user stays on the current level with the new selection.
     */
    private void selectedList(int position) {
        switch (tabIndex) {
            case 0:
                ProvinceBean pb = mProvinceAdapter.getItem(position);
                if (pb != null) {
                    mProTv.setText(pb.getShortName() + "");
                    mProvinceAdapter.updateSelectedPosition(position);
                    mProvinceAdapter.notifyDataSetChanged();
                    mCityAdapter = new CityAdapter(this, pb.getList());
                    mHandler.sendMessage(Message.obtain(mHandler, 1, pb.getList()));
                }
                break;
            case 1:
                CityBean cb1 = mCityAdapter.getItem(position);
                if (cb1 != null) {
                    mCityTv.setText(cb1.getShortName() + "");
                    mCityAdapter.updateSelectedPosition(position);
                    mCityAdapter.notifyDataSetChanged();
                    mAreaAdapter = new AreaAdapter(this, cb1.getList());
                    mHandler.sendMessage(Message.obtain(mHandler, 2, cb1.getList()));
                }

                break;
            case 2:
                DistrictBean db = mAreaAdapter.getItem(position);
                if (db != null) {
                    mAreaTv.setText(db.getShortName() + "");
                    mAreaAdapter.updateSelectedPosition(position);
                    mAreaAdapter.notifyDataSetChanged();
                    mStreetAdapter = new StreetAdapter(this, db.getList());
                    mHandler.sendMessage(Message.obtain(mHandler, 3, db.getList()));
                }
                
                break;
            // A street pick has no local children, so the community list is requested from the
            // server in callback.
            case 3:
                StreetBean sb = mStreetAdapter.getItem(position);
                if (sb != null) {
                    mStreetTv.setText(sb.getShortName() + "");
                    mStreetAdapter.updateSelectedPosition(position);
                    mStreetAdapter.notifyDataSetChanged();
                    callback(sb);
                }

                break;
            // Picking a community ends the chain by sending it to the server as the residence.
            case 4:
                CommunityBean cmb = mCommunityAdapter.getItem(position);
                if (cmb != null) {
                    mCommunityTv.setText(cmb.getShortName() + "");
                    settingResidence(cmb);
                }
                break;
        }
    }

    /**
     * Sends the community code as residenceCode. On result code 1 the cached self User gets the
     * new code and name and is written to the database. Only when that write succeeds is the user
     * stored back in coreManager and the community code, short name and full name returned to the
     * caller. If the server or the database step fails, a toast is shown and the activity stays
     * open for another pick.
     */
    private void settingResidence(final CommunityBean communityBean) {

        final String code = communityBean.getCode();
        final String communityName = communityBean.getShortName();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("residenceCode", code);
        HttpUtils.get().url(coreManager.getConfig().SETRESIDENCE)
                .params(params)
                .build()
                .execute(new BaseCallback<SetResidence>(SetResidence.class) {


                             @Override
                             public void onResponse(ObjectResult<SetResidence> result) {
                                 DialogHelper.dismissProgressDialog();
                                 // Result code 1 counts as success; for any other code the
                                 // server's message is shown when present, otherwise a generic
                                 // failure text.
                                 if (result.getResultCode() == 1) {
                                     User self = coreManager.getSelf();
                                     //修改本地数据并保存到数据库
                                     self.setResidenceCode(code);
                                     self.setResidenceName(communityName);
                                     boolean isSuccess = UserDao.getInstance().updateByUser(self);
                                     if (isSuccess) {
                                         coreManager.setSelf(self);
                                         Intent intent = new Intent();
                                         intent.putExtra(EXTRA_COMMUNITY_CODE, communityBean.getCode());
                                         intent.putExtra(EXTRA_COMMUNITY_NAME, communityBean.getShortName());
                                         intent.putExtra(EXTRA_AREA_ALLNAME, communityBean.getAllName());
                                         setResult(RESULT_OK, intent);
                                         finish();
                                     } else {
                                         Log.e("ResidenceSettingActivit", "本地保存User的常驻地失败");
                                         ToastUtil.showToast(ResidenceSettingActivity.this, "设置失败");
                                     }
                                 } else {
                                     String resultMsg = result.getResultMsg();
                                     if (!TextUtils.isEmpty(resultMsg)) {
                                         ToastUtil.showToast(ResidenceSettingActivity.this, resultMsg);
                                     } else {
                                         ToastUtil.showToast(ResidenceSettingActivity.this, "设置失败");
                                     }
                                 }
                             }

                             @Override
                             public void onError(Call call, Exception e) {
                                 // A network error only logs and shows a toast, leaving the picker
                                 // on the community level so the user can try again.
                                 AppLog.e("PPPPPPPPPPPP33    " + e.getMessage());
                                 ToastUtil.showToast(ResidenceSettingActivity.this, "设置失败");
                             }
                         }
                );
    }

    /**
     * Posts message 0 rather than filling the list directly, so the first list setup follows the
     * same path through mHandler as every later level.
     */
    private void setProvinceListData() {
        provinceList = parseHelper.getProvinceBeanArrayList();
        if (provinceList != null && !provinceList.isEmpty()) {
            mProvinceAdapter = new ProvinceAdapter(this, provinceList);
            mHandler.sendMessage(Message.obtain(mHandler, 0, provinceList));
        } else {
            // Reached when the helper returns null or an empty province list, in which case the
            // list stays without an adapter.
            Toast.makeText(this, "解析本地城市数据失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created in a field initializer without a Looper, so it is bound to the thread that builds
     * the activity, the main thread. Both local picks and the community network response post
     * here, so every adapter swap and tab update runs on that thread, after the current callback
     * returns.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    provinceList = (List<ProvinceBean>) msg.obj;
                    mProvinceAdapter.notifyDataSetChanged();
                    mCityListView.setAdapter(mProvinceAdapter);
                    break;
                // Initial state: every label shows its placeholder and every tab is made
                // non-clickable, including the province tab, since nothing has been picked yet.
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
                // Each level N from 1 to 4 follows one pattern: when its list is non-empty, the
                // list shows it, tabIndex becomes N, labels for levels N and deeper go back to
                // placeholders, tabs 0 to N become clickable and deeper tabs do not. For example,
                // picking a new province clears old city, district, street and community names
                // from their tabs.
                case 1:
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
                    // The null and empty check keeps the list on the current level when the chosen
                    // city has no districts.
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
                    // The community list comes from the server response and may be null or empty,
                    // in which case the street level stays on screen.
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
            // Runs after every message, so the underline follows tabIndex even when the level did
            // not change.
            updateIndicator();
            return true;
        }
    });

    /**
     * Deferred with post so the animation runs after layout; before that, the tabs' getX and
     * getMeasuredWidth still read 0.
     */
    private void updateIndicator() {
        // 计算tab的 位置 与 字体的长度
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
     * Builds an animation set that moves the underline's X from its current position to the tab's
     * X and, at the same time, changes its width from the current layout width to the tab's
     * measured width, both eased by FastOutSlowInInterpolator. For example, an underline at x 0
     * and width 60 moving to a tab at x 120 and width 48 slides right and shrinks in one motion.
     */
    private AnimatorSet tabSelectedIndicatorAnimation(final TextView tabText) {
        //position animation
        ObjectAnimator animX = ObjectAnimator.ofFloat(mSelectedLine, "X", mSelectedLine.getX(), tabText.getX());

        //width animation
        final ViewGroup.LayoutParams params = mSelectedLine.getLayoutParams();
        ValueAnimator widthAnim = ValueAnimator.ofInt(params.width, tabText.getMeasuredWidth());
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                params.width = value;
                // The layout params are reapplied on every frame so the view is laid out again
                // with the new width.
                mSelectedLine.setLayoutParams(params);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(animX, widthAnim);
        return set;
    }


    /**
     * Asks the server for the communities under the picked street code, builds the community
     * adapter from the response data and posts message 4 so mHandler switches to the community
     * level.
     */
    private void callback(StreetBean sb) {
        final String code = sb.getCode();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", code);
        HttpUtils.get().url(coreManager.getConfig().NEXTAREA)
                .params(params)
                .build()
                .execute(new ListCallback<CommunityBean>(CommunityBean.class) {

                             @Override
                             public void onResponse(ArrayResult<CommunityBean> result) {
                                 List<CommunityBean> communityList = result.getData();
                                 mCommunityAdapter = new CommunityAdapter(ResidenceSettingActivity.this, communityList);
                                 mHandler.sendMessage(Message.obtain(mHandler, 4, communityList));

                             }

                             @Override
                             public void onError(Call call, Exception e) {
                                 // On failure only a log line is written, with no message to the
                                 // user, and the list stays on the street level.
                                 AppLog.e("PPPPPPPPPPPP33    " + e.getMessage());
                             }
                         }
                );
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back arrow is handled; finishing here without setResult gives the
        // caller RESULT_CANCELED and no extras.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
