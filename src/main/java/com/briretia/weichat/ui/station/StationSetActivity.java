/*
 * Sets a station's coordinates from the device's current location. On start it shows a progress
 * dialog, registers a receiver for the app's location-update broadcast, and asks the application's
 * location helper for a fix. When the broadcast arrives, the helper's latitude and longitude are
 * written into text views and the dialog is dismissed. Confirm reads those text views back and
 * sends them with the station code to LOCATIONADJUST, and the screen closes only when the server
 * returns result code 1.
 */
package com.briretia.weichat.ui.station;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.SkinUtils;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class StationSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * name and code come from intent extras, while latitude and longitude are taken from the text
     * views when confirm is pressed.
     */
    private String name, code, latitude, longitude;
    private BroadcastReceiver mLocationUpdateReceiver;
    private TextView mTvStationName;
    private TextView mTvLongitude;
    private TextView mTvLatitude;
    private HomeSiteBycodeBean.SiteBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_set);
        // initView must run first because initData and the later location update write into the
        // views it binds.
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initLocal.
        unregisterReceiver(mLocationUpdateReceiver);
    }

    private void initView() {

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_title_center);
        tv.setText("站点坐标设置");
        tv.setVisibility(View.VISIBLE);
        mTvStationName = (TextView) findViewById(R.id.tv_station_name);
        mTvLongitude = (TextView) findViewById(R.id.tv_longitude);
        mTvLatitude = (TextView) findViewById(R.id.tv_latitude);
        Button confirm = (Button) findViewById(R.id.confirm_btn);
        // The cast works only if the button's background in the layout is a shape drawable. Both
        // its fill and its 1px stroke are tinted with the skin's accent color.
        GradientDrawable gd = (GradientDrawable) confirm.getBackground();
        gd.setColor(SkinUtils.getSkin(this).getAccentColor());
        gd.setStroke(1, SkinUtils.getSkin(this).getAccentColor());
        confirm.setOnClickListener(this);
    }

    private void initData() {
        // initLocal runs before the extras are read so that its receiver is registered before the
        // location request it triggers.
        initLocal();
        name = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");
        // A null or empty name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(name)) {
            mTvStationName.setText(name);
        }
    }

    private void initLocal() {
        // The dialog stays up until updateLocation dismisses it when a broadcast arrives.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        mLocationUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.briretia.weichat.action.location_update")) {
                    updateLocation();
                }
            }
        };
        // The receiver is registered before requestLocation so that a result broadcast shortly
        // after the request is not missed.
        registerReceiver(mLocationUpdateReceiver, new IntentFilter("com.briretia.weichat.action.location_update"));
        MyApplication.getInstance().getBdLocationHelper().requestLocation();

    }

    private void updateLocation() {
        // The coordinates are read from the shared location helper, not from the broadcast intent.
        // Concatenating with "" gives Double.toString, so 28.5 is shown as "28.5".
        double lat = MyApplication.getInstance().getBdLocationHelper().getLatitude();
        double lon = MyApplication.getInstance().getBdLocationHelper().getLongitude();
        mTvLatitude.setText(lat + "");
        mTvLongitude.setText(lon + "");
        DialogHelper.dismissProgressDialog();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                change();
                break;
            case R.id.iv_title_left:
                finish();
                break;

        }
    }

    private void change() {

        // The values are whatever the text views currently show, which is empty until a location
        // broadcast has arrived; that case is rejected with a toast before any request is made.
        latitude = mTvLatitude.getText().toString().trim();
        longitude = mTvLongitude.getText().toString().trim();
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            ToastUtil.showToast(this, "站点经纬度不能空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("code", code);
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        HttpUtils.get().url(coreManager.getConfig().LOCATIONADJUST)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // Only result code 1 closes the screen, and any other code shows a failure
                        // toast and leaves the values in place for another try.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(StationSetActivity.this, "修改成功");
                            finish();
                        } else {
                            ToastUtil.showToast(StationSetActivity.this, "修改失败");
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network or parse failure is logged with its message and reported
                        // through a toast, and the screen stays open.
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                        ToastUtil.showToast(StationSetActivity.this, "链接异常,修改失败");

                    }

                });


    }
}
