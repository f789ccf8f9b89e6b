/*
 * Shows one station's details: it fetches the site record for the "id" extra, fills in the site
 * name, and lets four tab labels switch among four fragments in the shared R.id.content container.
 * Tabs are hidden and shown rather than replaced, so each fragment is created once and keeps its
 * state while other tabs are visible. Fragments are tagged with their class names so they can be
 * found again after the activity is recreated. Tapping the station row opens
 * StationUserServiceActivity, but only after the fetch has stored the site.
 */
package com.briretia.weichat.ui.station;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.fragment.station.CaseFragment;
import com.briretia.weichat.fragment.station.DoctorFragment;
import com.briretia.weichat.fragment.station.HouseWorkFragment;
import com.briretia.weichat.fragment.station.SpecialLocalProductFragment;
import com.briretia.weichat.ui.base.BaseActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class StationDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView stationNameTv;
    private TextView stationNameTextTv;
    private TextView tellphoneTv;
    private TextView userNumTv;
    private TextView specialLocalProductTv;
    private TextView caseTv;
    private TextView doctorTv;
    private TextView houseWorkTv;
    private FrameLayout contentFrame;
    private LinearLayout stationLl;
    private ImageView ivRight;
    /**
     * Each of these four stays null until its tab is first opened in changeFragment, or until
     * onCreate restores it from the fragment manager by tag.
     */
    SpecialLocalProductFragment specialLocalProductFragment;
    HouseWorkFragment houseWorkFragment;
    DoctorFragment doctorFragment;
    CaseFragment caseFragment;
    /**
     * Replaced in onCreate by the "id" extra, which is null if the launching intent did not supply
     * one.
     */
    String id="";
    private  TextView content_tv;
    /**
     * Assigned only by a successful fetch with non-null data, so it remains null before the
     * response and after any error.
     */
    HomeSiteBycodeBean.SiteBean site;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_details);
        id=getIntent().getStringExtra("id");
        // A non-null bundle means the fragment manager has already re-added the tagged fragments,
        // so the fields are bound to them here; otherwise changeFragment would see null fields and
        // add a second copy of each fragment.
        if (savedInstanceState != null) {
            specialLocalProductFragment = (SpecialLocalProductFragment) getSupportFragmentManager().findFragmentByTag(SpecialLocalProductFragment.class.getName());
            caseFragment = (CaseFragment) getSupportFragmentManager().findFragmentByTag(CaseFragment.class.getName());
            doctorFragment = (DoctorFragment) getSupportFragmentManager().findFragmentByTag(DoctorFragment.class.getName());
            houseWorkFragment = (HouseWorkFragment) getSupportFragmentManager().findFragmentByTag(HouseWorkFragment.class.getName());
        }
        // Views must be bound before initDate, whose callback writes to stationNameTextTv, and
        // before select, which uses the tab labels.
        initActionBar();
        initView();
        initDate();
        // The first tab opens by default, and its highlight matches the fragment shown.
        select(true,false,false,false);
        changeFragment(1);
    }

    private void initView() {
        stationNameTv = (TextView) findViewById(R.id.station_name_tv);
        stationNameTextTv = (TextView) findViewById(R.id.station_nametext_tv);
        tellphoneTv = (TextView) findViewById(R.id.tellphone_tv);
        userNumTv = (TextView) findViewById(R.id.user_num_tv);
        specialLocalProductTv = (TextView) findViewById(R.id.special_local_product_tv);
        caseTv = (TextView) findViewById(R.id.case_tv);
        doctorTv = (TextView) findViewById(R.id.doctor_tv);
        houseWorkTv = (TextView) findViewById(R.id.house_work_tv);
        contentFrame = (FrameLayout) findViewById(R.id.content);
        stationLl = (LinearLayout) findViewById(R.id.station_ll);
        content_tv = (TextView) findViewById(R.id.content_tv);

        // The back arrow gets its listener in initActionBar, and content_tv gets no listener at
        // all.
        stationLl.setOnClickListener(this);
        specialLocalProductTv.setOnClickListener(this);
        caseTv.setOnClickListener(this);
        doctorTv.setOnClickListener(this);
        houseWorkTv.setOnClickListener(this);
    }


    private void initDate() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        // The request sends the session token and the station id, and the response is parsed into
        // HomeSiteBycodeBean.
        HttpUtils.get().url(coreManager.getConfig().GETSITEBYCODE)
                .params(params)
                .build()
                .execute(new BaseCallback<HomeSiteBycodeBean>(HomeSiteBycodeBean.class) {
                    @Override
                    public void onResponse(ObjectResult<HomeSiteBycodeBean> result) {
                        HomeSiteBycodeBean homeSiteBycodeBean = result.getData();
                        // Null data leaves both site and the label unchanged, and because onError
                        // is empty, a failed request gives no visible feedback.
                        if (homeSiteBycodeBean != null) {
                            site = homeSiteBycodeBean.getSite();
                            stationNameTextTv.setText("站长："+homeSiteBycodeBean.getSite().getName());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Each tab case pairs a one-hot select call with the matching tab number; for example
        // case_tv gives select(false,true,false,false) and changeFragment(2).
        switch (v.getId()) {
            case R.id.station_ll:
                // Before the fetch completes, taps on the station row are silently ignored. Both
                // the site code and the whole site bean are passed on as extras.
                if (site != null) {
                    startActivity(new Intent(this, StationUserServiceActivity.class).putExtra("code", site.getCode()).putExtra("SiteBycodeBean", site));
                }
                break;
            case R.id.special_local_product_tv:
                select(true,false,false,false);
                changeFragment(1);

                break;
            case R.id.case_tv:
                select(false,true,false,false);
                changeFragment(2);
                break;
            case R.id.doctor_tv:
                select(false,false,true,false);
                changeFragment(3);
                break;
            case R.id.house_work_tv:
                select(false,false,false,true);
                changeFragment(4);
                break;
            // This case is reachable because initActionBar registers this activity on the title's
            // left icon.
            case R.id.iv_title_left:
                finish();
                break;
        }

    }

    private void initActionBar() {
        // The system action bar is hidden in favour of the title views inside the layout.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        // The title is a fixed string and is not updated from the fetched site.
        tvTitle.setText("长铺镇");

        ivRight = (ImageView) findViewById(R.id.iv_title_right);
        ivRight.setVisibility(View.GONE);
        ivRight.setImageResource(R.drawable.a_bg_create_label);
    }

    /**
     * All four changes happen in one transaction: every existing fragment is hidden, then the
     * chosen one is added on first use or shown otherwise, so only it is visible. On a first tap
     * of tab 3 with only tab 1 open, the product fragment is hidden and a new DoctorFragment is
     * added. A tab value outside 1–4 would hide everything and show nothing.
     */
    private void changeFragment(int tab) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (tab) {
            case 1:
                if (specialLocalProductFragment == null) {
                    specialLocalProductFragment = new SpecialLocalProductFragment();
                    // The class-name tag is the key onCreate uses to find this fragment again
                    // after recreation.
                    transaction.add(R.id.content, specialLocalProductFragment, SpecialLocalProductFragment.class.getName());
                } else {
                    transaction.show(specialLocalProductFragment);
                }
                break;
            case 2:
                if (caseFragment == null) {
                    caseFragment = new CaseFragment();
                    transaction.add(R.id.content, caseFragment, CaseFragment.class.getName());
                } else {
                    transaction.show(caseFragment);
                }
                break;
            case 3:
                if (doctorFragment == null) {
                    doctorFragment = new DoctorFragment();
                    transaction.add(R.id.content, doctorFragment, DoctorFragment.class.getName());
                } else {
                    transaction.show(doctorFragment);
                }
                break;
            case 4:
                if (houseWorkFragment == null) {
                    houseWorkFragment = new HouseWorkFragment();
                    transaction.add(R.id.content, houseWorkFragment, HouseWorkFragment.class.getName());
                } else {
                    transaction.show(houseWorkFragment);
                }
                break;

        }
        // commit schedules the transaction on the main thread rather than running it immediately.
        transaction.commit();
    }

    /**
     * Only fragments that already exist are hidden, and null fields are skipped.
     */
    private void hideFragments(android.support.v4.app.FragmentTransaction transaction) {
        if (specialLocalProductFragment != null) {
            transaction.hide(specialLocalProductFragment);
        }
        if (caseFragment != null) {
            transaction.hide(caseFragment);
        }
        if (doctorFragment != null) {
            transaction.hide(doctorFragment);
        }
        if (houseWorkFragment != null) {
            transaction.hide(houseWorkFragment);
        }

    }

    /**
     * Sets the selected state of each tab label so its selector styling shows the active tab;
     * every call site passes exactly one true.
     */
    private void select(boolean product,boolean cases,boolean doctor,boolean houseWork) {
        specialLocalProductTv.setSelected(product);
        caseTv.setSelected(cases);
        doctorTv.setSelected(doctor);
        houseWorkTv.setSelected(houseWork);

    }
}
