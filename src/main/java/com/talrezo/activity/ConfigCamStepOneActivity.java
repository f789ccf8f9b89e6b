/*
 * Shows the first Wi-Fi setup screen for the ConfigInfro passed in the intent. It picks a device
 * picture and end offsets for the line image from the device type, then plays slide-in animations
 * for both images. onCreate reads dv_type right after getConfigInfro, so callers start it through
 * launch with that extra. The next button forwards the same ConfigInfro to
 * ConfigCamStepTwoActivity.
 */
package com.talrezo.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrezo.bean.ConfigInfro;
import com.talrezo.camera.utils.Utils;
import com.briretia.weichat.R;

import java.io.Serializable;

public class ConfigCamStepOneActivity extends Activity {
	private Button btn_next;
	private ConfigInfro configInfro;
	TextView tv_tip;
	private ImageView iv_line;
	private ImageView iv_device;


	public static void launch(Context context, ConfigInfro configInfro) {
		Intent intent = new Intent(context, ConfigCamStepOneActivity.class);
		intent.putExtra("configInfro", configInfro);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_cam_step_one);
		findViews();
		setListeners();
		getConfigInfro();
		// A null type becomes the string "null" and falls to the default branch, as does any
		// unlisted type. G7A1, G7A2 and W1A2 set no offsets, so the line ends at its layout
		// position.
		switch (configInfro.dv_type==null?"null":configInfro.dv_type) {
			case "K3A1":
			case "K3A2":
				iv_device.setImageResource(R.drawable.ap_side_k3);
				toX = -20;
				toY = -80;
				break;
			case "G6A1":
			case "G6P1":
			case "G6P2":
				iv_device.setImageResource(R.drawable.ap_side_g6);
				iv_line.setImageResource(R.drawable.ap_line2);
				toX = 25;
				toY = 100;
				break;
			case "P1A1":
			case "P1A2":
				iv_device.setImageResource(R.drawable.ap_side_p1a1);
				iv_line.setImageResource(R.drawable.ap_line2);
				toX = 25;
				toY = 100;
				break;
			case "Q3S1":
			case "Q3H1":
			case "GX3S":
			case "GX3H":
				iv_device.setImageResource(R.drawable.ap_side_q3);
				toX = 25;
				toY = 170;
				break;
			case "G7A1":
			case "G7A2":
				iv_device.setImageResource(R.drawable.ap_side_g7);
				break;
			case "W1A2":
				iv_device.setImageResource(R.drawable.ap_side_w1);
				break;
			case "G7M1":
			case "G7M2":
			case "Q3A2":
			case "Q3B2":
			case "Q4A2":
			case "Q4B2":
			case "Q2A2":
				iv_device.setImageResource(R.drawable.ap_side_g7m1);
				iv_line.setImageResource(R.drawable.ap_line2);
				toX = 25;
				toY = 100;
				break;
			case "K3A3":
			case "G7A3":
			case "G6A2":
			case "G6A3":
			case "P1A3":
			case "GX3H3":
			case "GX3S3":
			case "W1A3":
			case "Q3A3":
			case "Q3B3":
			case "Q4A3":
			case "Q4B3":
			case "Q2A3":
			case "G6S2":
			case "G6S3":
			case "K6A2":
			case "K6A3":
			case "B3A2":
			case "B3A3":
			case "G622":
			case "G623":
			case "G7M3":
			case "P2A2":
			case "P2A3":
			case "G9A2":
			case "G9A3":
			// The explicit labels here share the default: the generic device picture, with the
			// line ending 40 px right and 120 px down.
			default:
				iv_device.setImageResource(R.drawable.ap_device);
				toX = 40;
				toY = 120;
				break;
		}
		// Must run after the switch, because this method reads toX and toY when it builds its
		// animators.
		frameAnimatorXMLFromRight(iv_line);
		frameAnimatorXMLFromLeft(iv_device);
		Utils.log(4, "ConfigCamStepOneActivity", "onCreate out");
	}

	/**
	 * x,y组合动画 左边出现效果
	 * <p>
	 * return void
	 */
	private void frameAnimatorXMLFromLeft(View view) {
		// Both animators run together for 1.5 seconds. The view slides in from 300 px left and
		// rises from 400 px below, through 380, 300 and 180, to its layout position.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", -300F, 0);
		objectAnimator.setDuration(1500);
		objectAnimator.start();
		objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 400F, 380F, 300F, 180F, 0F);
		objectAnimator.setDuration(1500);
		objectAnimator.start();
	}

	/**
	 * End offsets in pixels for the line image, set per device type in onCreate before the
	 * animation is built.
	 */
	int toX = 0;
	int toY = 0;
	/**
	 * x,y组合动画 右边出现效果
	 * <p>
	 * return void
	 */
	private void frameAnimatorXMLFromRight(View view) {
		// Mirrors the left animation, but starts 300 px to the right and ends at (toX, toY). For a
		// K3A1 device the line settles 20 px left of and 80 px above its layout position.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", 300F, toX);
		objectAnimator.setDuration(1500);
		objectAnimator.start();
		objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 400F, 380F, 300F, 180F, toY);
		objectAnimator.setDuration(1500);
		objectAnimator.start();
	}

	private void getConfigInfro() {
		// If the extra is missing, only a log line is written and configInfro stays null.
		Serializable serializable = getIntent().getSerializableExtra("configInfro");
		if (serializable != null) {
			configInfro  = (ConfigInfro) serializable;
		} else {
			Utils.log(4, "ConfigCamStepOneActivity", "==serializable is null");
		}
	}

	private void findViews() {
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		iv_device = (ImageView) findViewById(R.id.iv_device);
	}

	private void setListeners() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the same ConfigInfro on unchanged to the second step.
				ConfigCamStepTwoActivity.launch(ConfigCamStepOneActivity.this, configInfro);
			}
		});
	}
}
