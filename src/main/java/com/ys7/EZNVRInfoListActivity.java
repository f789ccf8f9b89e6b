/*
 * Lists the channels behind one recorder serial and opens playback for a tapped channel. onCreate
 * reads the deviceSerial and verifyCode extras, binds the views, attaches an adapter to
 * cameraListBeanList and requests the camera list for that serial. A 200 reply appends the
 * channels to that list and refreshes the adapter. Tapping a row starts EZPlayerActivity with that
 * channel's serial, its channel number and an empty verify code. onCreate also sets
 * MyApplication's device-info-list flag to true.
 */
package com.ys7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.util.log.AppLog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.ys7.adapter.EZNVRInfoListAdatper;
import com.ys7.bean.CameraListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EZNVRInfoListActivity extends BaseActivity implements View.OnClickListener {

    private String deviceSerial, verifyCode;
    private ImageView ivTitleLeft, mIvTitleRight;
    private TextView tvTitle;
    ListView listView;
    private EZNVRInfoListAdatper adatper;

    /**
     * The adapter is given this same list object, so rows added to it appear after
     * notifyDataSetChanged; assigning a new list to the field would leave the adapter showing the
     * old one.
     */
    private List<CameraListBean> cameraListBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eznvrinfolist);
        deviceSerial = getIntent().getStringExtra("deviceSerial");
        verifyCode = getIntent().getStringExtra("verifyCode");
        initView();
        // initView must run first, because initData attaches the adapter to listView, which
        // findview assigns.
        initData();
        MyApplication.setIsExistDeviceInfoListctivity(true);
    }

    private void initView() {
        findview();
        initActionBar();
        initEvent();
    }

    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
        mIvTitleRight.setOnClickListener(this);
    }

    private void initData() {
        adatper = new EZNVRInfoListAdatper(this, cameraListBeanList);
        listView.setAdapter(adatper);
        getCameraList(MyApplication.getInstance().getYStoken(), deviceSerial);
    }

    private void findview() {
        listView = findViewById(R.id.list);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 2000);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cameraListBeanList directly, the list the adapter was built
                // from, so the tapped row and the channel sent to the player match.
                Intent intent = new Intent(EZNVRInfoListActivity.this, EZPlayerActivity.class);
                intent.putExtra("deviceSerial", cameraListBeanList.get(position).getDeviceSerial());
                intent.putExtra("verifyCode", "");
                intent.putExtra("cameraNo", cameraListBeanList.get(position).getChannelNo());
                startActivity(intent);
            }
        });
    }


    private void initActionBar() {
        getSupportActionBar().hide();
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("我的硬盘录像机视频服务");
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setImageResource(R.drawable.ic_app_add);
        // The add icon is set but hidden, and onClick handles only the back arrow, so the right
        // icon triggers nothing.
        mIvTitleRight.setVisibility(View.GONE);
        ivTitleLeft.setOnClickListener(this);
    }

    //设备列表
    private void getCameraList(String accessToken, String deviceSerial) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("deviceSerial", deviceSerial);
        HttpUtils.post().url(MyApplication.getInstance().getYsApiUrl("https://open.ys7.com/api/lapp/device/camera/list"))
                .params(map)
                .build()
                .execute(new ListCallback<CameraListBean>(CameraListBean.class) {
                    @Override
                    public void onResponse(ArrayResult<CameraListBean> response) {
                        // Only a non-empty code equal to "200" updates the list; anything else
                        // leaves it empty with no message to the user.
                        if (!TextUtils.isEmpty(response.getCode())) {
                            if (response.getCode().equals("200")) {
                                // Appends without clearing; with one request per onCreate, each
                                // channel appears once. A null data field would make addAll throw
                                // NullPointerException.
                                cameraListBeanList.addAll(response.getData());
                                adatper.notifyDataSetChanged();
                                AppLog.e("EEEE " + response);
                            }

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Failures are only logged, and the list stays empty.
                        AppLog.e("EEEEEEEEQQQ11" + e.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_title_left) {
            finish();

        }
    }

}
