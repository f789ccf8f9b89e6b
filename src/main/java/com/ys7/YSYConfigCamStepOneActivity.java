/*
 * First network setup step for a camera. launch packs a YsyDeviceInfoBean into the intent, and
 * onCreate unpacks it and plays entrance animations on the arrow and device images. The Next
 * button then passes the bean to step two exactly as it was received, including null if the extra
 * was missing.
 */
package com.ys7;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrezo.camera.utils.Utils;
import com.briretia.weichat.R;
import com.ys7.bean.YsyDeviceInfoBean;

/**
 * 配置设备  一阶段，网络连接
 */
public class YSYConfigCamStepOneActivity extends Activity {

    private Button btn_next;//下一步
    TextView tv_tip;
    /**
     * 摄像机箭头航向及摄像机图片
     */
    private ImageView iv_line, iv_device;

    /**
     * 配置信息
     */
    private YsyDeviceInfoBean mConfigInfro;
    private String mSerialNoStr;
    private String mSerialVeryCodeStr;
    private String mDeviceType;
    private String mBrand;

    /**
     * The bean travels as a Serializable extra under the key "configInfro", which getConfigInfro
     * reads back.
     */
    public static void launch(Context context, YsyDeviceInfoBean ysyDeviceInfoBean) {
        Intent intent = new Intent(context, YSYConfigCamStepOneActivity.class);
        intent.putExtra("configInfro", ysyDeviceInfoBean);
        context.startActivity(intent);
    }

    private void getConfigInfro() {
        mConfigInfro = (YsyDeviceInfoBean) getIntent().getSerializableExtra("configInfro");
        if (mConfigInfro != null) {
            mSerialNoStr = mConfigInfro.getmSerialNoStr();
            mSerialVeryCodeStr = mConfigInfro.getmSerialVeryCodeStr();
            mDeviceType = mConfigInfro.getDeviceType();
            mBrand = mConfigInfro.getBrand();
        } else {
            Utils.log(Log.INFO, "ConfigCamStepOneActivity", "==serializable is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_one);
        // Views are found before listeners and animations use them.
        findViews();
        setListeners();
        getConfigInfro();
        iv_device.setImageResource(R.drawable.ap_side_g7);
        frameAnimatorXMLFromRight(iv_line);
        frameAnimatorXMLFromLeft(iv_device);
        Utils.log(Log.INFO, "ConfigCamStepOneActivity", "onCreate out");
    }

    private void frameAnimatorXMLFromLeft(View view) {
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationX", -300, 0);
        animator2.setDuration(1500);
        animator2.start();

        // Runs alongside the horizontal slide for the same 1500 ms; its five values split the run
        // into four equal fractions, moving the view from 400 px down to its place.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "translationY", 400, 380, 300, 180, 0);
        animator3.setDuration(1500);
        animator3.start();
    }

    private void frameAnimatorXMLFromRight(View view) {
        // Mirror of the left entry, starting 300 px to the right; toX and toY are both 0 here
        // because field initializers run before onCreate.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationX", 300, toX);
        animator2.setDuration(1500);
        animator2.start();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "translationY", 400, 380, 300, 180, toY);
        animator3.setDuration(1500);
        animator3.start();
    }

    int toX = 0, toY = 0;

    private void findViews() {
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_line = (ImageView) findViewById(R.id.iv_line);
        iv_device = (ImageView) findViewById(R.id.iv_device);
    }

    private void setListeners() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转步骤二
                YSYConfigCamStepTwoActivity.launch(YSYConfigCamStepOneActivity.this, mConfigInfro);
            }
        });
    }
}
