/*
 * Lists the user's video devices from the static MainActivity.deviceList and deviceMap, which
 * other screens also read, and lets the user pin, delete and add them. Adding starts a QR scan;
 * onActivityResult routes the scanned text either to AddDeviceActivity or to a bind request. A
 * successful bind adds the device to the shared list, map and DeviceDao, then opens
 * SeriesNumSearchActivity. When that returns, EZOpenSDK device info is fetched on a worker thread
 * and the list refreshes. EventBus is registered from onCreate to onDestroy so events posted
 * elsewhere refresh the adapter, and MyApplication is flagged for the same span.
 */
package com.talrezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.LogUtil;
import com.example.qrcode.ScannerToDeviceInfoActivity;
import com.sytalia.DeviceInfoChangeEvent;
import com.sytalia.DeviceListChangeEvent;
import com.sytalia.SytaliaEventList;
import com.talrezo.adapter.DeleteDeviceIfoClick;
import com.talrezo.adapter.DeviceInfoAdapter;
import com.talrezo.adapter.TopDeviceIfoClick;
import com.talrezo.bean.AddDeviceEvent;
import com.talrezo.bean.BindDeviceBean;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.DeviceInfoSytaliaEvent;
import com.talrezo.camera.utils.Utils;
import com.talrezo.view.MyAlertDialog;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.ServiceItemBean;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.DisplayUtil;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.util.ThreadManager;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.PlatformServiceDialog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.ys7.SeriesNumSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备信息
 */
public class DeviceInfoListctivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for SeriesNumSearchActivity, matched again in onActivityResult.
	 */
	protected static final int TO_SERIESNUMSEARCHACTIVITY = 9999;
	DeviceInfoAdapter deviceAdapter;
	ListView listView;
	public ArrayList<String> devicesData = new ArrayList<String>();
	boolean isInte;

	private TextView tvTitle;
	private ImageView ivTitleLeft;
	private ImageView mIvTitleRight;
	/**
	 * Serial, verify code and device type are parsed from the latest scan and kept in fields.
	 * toSeriesNumSearchActivity and the later TO_SERIESNUMSEARCHACTIVITY result read them after
	 * the bind request has returned.
	 */
	private String mSerialNoStr;
	private String deviceType;
	private String mSerialVeryCodeStr;

	private RelativeLayout rl_bottom;
	private TextView null_tv;

	/**
	 * Filled by getServiceList. serviceList is assigned only when the server returns a non-empty
	 * list.
	 */
	private ServiceItemBean serviceItemListBean;
	private List<ServiceItemBean.ServiceListBean> serviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demoactivity);
		// Every subscriber here runs on the main thread, so it never races the adapter setup that
		// initView does next.
		EventBus.getDefault().register(this);//事件总线
		initView();
		// Runs after initView because its response toggles rl_bottom, which findview looks up.
		initData();
		MyApplication.setIsExistDeviceInfoListctivity(true);

	}

	private void initView() {
		findview();
		initActionBar();
		initEvent();
	}

	private void initData() {
		getServiceList();

	}

	private void findview() {
		// 列表
		listView = (ListView) findViewById(R.id.list);

		// 延迟两秒后才允许刷新列表
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Until this delayed task runs, the adapter callback and
				// helloBus(DeviceInfoSytaliaEvent) skip their refreshes; this single notify then
				// picks up anything skipped during the first 2 seconds.
				isAdapterNotifyDataSetChanged = true;
				if (deviceAdapter!=null){
					deviceAdapter.notifyDataSetChanged();
				}
			}
		} , 2000);
		// null_tv must be found before reFresh, which toggles it and installs it as the list's
		// empty view.
		null_tv = findViewById(R.id.null_tv);
		rl_bottom = findViewById(R.id.rl_bottom);
		null_tv.setVisibility(View.GONE);
		reFresh();
	}

	private void initActionBar() {
		getSupportActionBar().hide();
		ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		tvTitle = (TextView) findViewById(R.id.tv_title_center);
		tvTitle.setText("我的视频服务");
		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		mIvTitleRight.setImageResource(R.drawable.ic_app_add);
	}

	private void initEvent() {
		ivTitleLeft.setOnClickListener(this);
		mIvTitleRight.setOnClickListener(this);
		rl_bottom.setOnClickListener(this);
	}

	/**
	 * Sends the session access token once. rl_bottom is shown only for result code 1 with a
	 * non-empty list and hidden otherwise. On a network error it is only logged, so rl_bottom
	 * keeps its current visibility.
	 */
	private void getServiceList() {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", coreManager.getSelfStatus().accessToken);
		HttpUtils.get().url(coreManager.getConfig().GETSERVICELIST)
				.params(params).build().execute(new BaseCallback<ServiceItemBean>(ServiceItemBean.class) {
					@Override
					public void onResponse(ObjectResult<ServiceItemBean> result) {
						if(result.getResultCode() == 1 && result.getData() != null) {

							serviceItemListBean = result.getData();
							if(serviceItemListBean != null && serviceItemListBean != null && serviceItemListBean.getServiceList().size() > 0){
								serviceList = serviceItemListBean.getServiceList();
								rl_bottom.setVisibility(View.VISIBLE);
							}else{
								rl_bottom.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						AppLog.e("EEEEEEEEQQQ11"+e.getMessage());
					}
				});
	}

	/**
	 * Set to true only by the delayed task in findview and never reset.
	 */
	boolean isAdapterNotifyDataSetChanged  = false;
	/**
	 * The adapter wraps MainActivity.deviceList itself, not a copy. Adds and removes made
	 * elsewhere therefore appear on the next notifyDataSetChanged without rebuilding the adapter.
	 */
	private void reFresh() {


		deviceAdapter = new DeviceInfoAdapter(this , MainActivity.deviceList,new DeviceInfoAdapter.HandlerListener() {
			@Override
			public void HandlerLis(int size) {
				// The size argument is ignored; the callback only triggers a refresh once the
				// startup delay has passed.
				if (deviceAdapter!=null && isAdapterNotifyDataSetChanged){
					deviceAdapter.notifyDataSetChanged();
				}

			}
		});
		deviceAdapter.setDeleteDeviceIfoClick(new DeleteDeviceIfoClick() {
			@Override
			public void deleteDeviceInfo(final String deviceId) {
				// The delete request is sent only when the user picks Yes. The dialog is dismissed
				// right after the request is sent, without waiting for the server's reply.
				final MyAlertDialog al=new MyAlertDialog(DeviceInfoListctivity.this
						, "是否删除该设备", getResources().getString(R.string.yes),getResources().getString(R.string.no));
				al.setYesClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DeviceInfo deviceInfo = MainActivity.deviceMap.get(deviceId);
						if(deviceInfo == null) {
							return;
						}
						// Owners remove the device itself through REMOVEMONITOR, keyed by
						// deviceSerial. Other users call WATCHERREMOVE, keyed by deviceId.
						if(deviceInfo.isIfOwner()) {
							deletOwnerToSevice(deviceId);
						} else {
							deletUserToSevice(deviceId);
						}
						al.getDialog().dismiss();
					}
				});
				al.show();
			}
		});

		deviceAdapter.setTopDeviceIfoClick(new TopDeviceIfoClick() {
			@Override
			public void topDeviceInfo(String deviceId) {
				// The pin is saved per user under the key userId + "topdevice"; for example, user
				// 42 gets "42topdevice". The shared list is then reordered in place, and
				// DeviceListChangeEvent("sort") lets other subscribers follow.
				PreferenceUtils.putString(DeviceInfoListctivity.this, coreManager.getSelf().getUserId()+"topdevice", deviceId);
				sortList(deviceId);
				deviceAdapter.notifyDataSetChanged();
				EventBus.getDefault().post(new DeviceListChangeEvent("sort"));
			}

		});

		listView.setAdapter(deviceAdapter);

		// The empty-state switch is set here, and as the list's empty view it is set again at each
		// refresh of the adapter.
		if(MainActivity.deviceList != null && MainActivity.deviceList.size() > 0){
			listView.setVisibility(View.VISIBLE);
			null_tv.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			null_tv.setVisibility(View.VISIBLE);
		}
		listView.setEmptyView(null_tv);
	}

	// 把指定设备移到列表首位，其余设备依次后移
	private void sortList(String deviceId) {
		if(TextUtils.isEmpty(deviceId)) {
			return;
		}
		boolean ifContain = false;
		int index = -1;
		for(DeviceInfo deviceInfo: MainActivity.deviceList) {
			// The increment comes before the compare, so after the break index is exactly the
			// matched position.
			index ++;
			if(deviceInfo.getDeviceId().equals(deviceId)) {
				ifContain = true;
				break;
			}
		}
		if(ifContain) {
			DeviceInfo deviceInfo1 = MainActivity.deviceList.get(index);
			for(int i =index;i>0;i--) {
				MainActivity.deviceList.set(i, MainActivity.deviceList.get(i-1));
			}
			MainActivity.deviceList.set(0, deviceInfo1);
		}
	}

	/**
	 * On result code 1, a device id containing "INEW-" first gets its handler sent a message and
	 * its connection closed. The device is then dropped from the shared list and map, and an
	 * AddDeviceEvent notifies other subscribers. Any exception in that block is only logged, and
	 * the adapter refreshes either way. A non-1 code shows the server's message; a network error
	 * shows a toast and finishes the activity.
	 */
	private void deletOwnerToSevice(final String deviceId) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", coreManager.getSelfStatus().accessToken);
		params.put("deviceSerial", deviceId);
		HttpUtils.get()
				.url(coreManager.getConfig().REMOVEMONITOR)
				.params(params)
				.build()
				.execute(new BaseCallback<Void>(Void.class) {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						if (result.getResultCode() == 1) {
							try {
								Message msg = new Message();
								msg.what = 2;
								if (deviceId.contains("INEW-")){
									DeviceInfo info = MainActivity.deviceMap.get(deviceId);
									info.getM_handlerActivity().sendMessage(msg );
									info.disconnect();
								}
								// The list entry is found through the map, so it must be removed
								// before the map entry.
								MainActivity.deviceList.remove(MainActivity.deviceMap.get(deviceId));
								MainActivity.deviceMap.remove(deviceId);
								EventBus.getDefault().post(new AddDeviceEvent(99));
							} catch (Exception e) {
								Utils.log(Log.INFO, TAG, " " + e.getMessage());
							}
							AppLog.e("EEEEE ");
							deviceAdapter.notifyDataSetChanged();
						} else {
							ToastUtils.showToast(result.getResultMsg());
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						ToastUtils.showToast("删除设备失败,请检查网络状况或稍后再试！");
						finish();
					}
				});
	}

	/**
	 * Same flow as deletOwnerToSevice, except for the WATCHERREMOVE endpoint and the deviceId
	 * parameter name.
	 */
	private void deletUserToSevice(final String deviceId) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", coreManager.getSelfStatus().accessToken);
		params.put("deviceId", deviceId);
		HttpUtils.get()
				.url(coreManager.getConfig().WATCHERREMOVE)
				.params(params)
				.build()
				.execute(new BaseCallback<Void>(Void.class) {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						if (result.getResultCode() == 1) {
							try {
								Message msg = new Message();
								msg.what = 2;
								if (deviceId.contains("INEW-")){
									DeviceInfo info = MainActivity.deviceMap.get(deviceId);
									info.getM_handlerActivity().sendMessage(msg );
									info.disconnect();
								}
								MainActivity.deviceList.remove(MainActivity.deviceMap.get(deviceId));
								MainActivity.deviceMap.remove(deviceId);
								EventBus.getDefault().post(new AddDeviceEvent(99));
							} catch (Exception e) {
								Utils.log(Log.INFO, TAG, " " + e.getMessage());
							}
							AppLog.e("EEEEE ");
							deviceAdapter.notifyDataSetChanged();
						} else {
							ToastUtils.showToast(result.getResultMsg());
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						ToastUtils.showToast("删除设备失败,请检查网络状况或稍后再试！");
						finish();
					}
				});
	}

	/**
	 * Events are ignored until the startup delay has passed. Codes -6, -2, 2 and 2434 refresh the
	 * adapter; -5 and every other code do nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void helloBus(DeviceInfoSytaliaEvent event) {
		if (!isAdapterNotifyDataSetChanged){
			return;
		}
        try {
			switch (event.getCode()){
				case -6:
					AppLog.e("EEEEE6 ");
					deviceAdapter.notifyDataSetChanged();
					break;
				case -5:
					break;
				case -2:
					deviceAdapter.notifyDataSetChanged();
					break;
				case 2:
					deviceAdapter.notifyDataSetChanged();
					break;
				case 2434:
					deviceAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		} catch (Exception e) {
            Utils.log(Log.INFO, TAG, " " + e.getMessage());
        }
	}

    @Override
    protected void onDestroy() {
        // Unregistering first means no main-thread event reaches this activity's adapter after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
		MyApplication.setIsExistDeviceInfoListctivity(false);
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.iv_title_right:
				requestQrCodeScan(this);
				break;
			case R.id.rl_bottom:
				showPlatformService();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 888 matches the one sent by requestQrCodeScan.
		switch (requestCode) {
			case 888://二维码
				if (resultCode == RESULT_OK ) {
					if (data == null || data.getExtras() == null)
						return;
					String result = data.getExtras().getString("result_content");
					// Gives the first five characters, or the whole string if it is shorter; it is
					// used only in the log line. For example, "INEW-1234" gives "INEW-".
					String prefix = result != null && result.length() >= 5 ? result.substring(0 ,5) : result;
					Log.e("zq" , "二维码扫描结果："+prefix+"  "+result);
					// Branches are tested in order, so a result starting with "INEW-" goes to
					// AddDeviceActivity even if it also contains "ys7".
					if (result != null&& result.startsWith("INEW-")){
						Intent i = new Intent(DeviceInfoListctivity.this,AddDeviceActivity.class);
						i.putExtra("result",result);
						startActivity(i);
					}else if(result != null&&result.contains("ys7")) {
						// The text is split on whitespace and token 0 is skipped. For "ys7 S1 CODE
						// T1", the serial is S1, the verify code is CODE and the type is T1. Any
						// token that is missing leaves that field as the previous scan set it.
						String[] o = result.split("\\s+");
						if(o.length >= 2) {
							mSerialNoStr = o[1];
						}
						if(o.length >= 3) {
							mSerialVeryCodeStr = o[2];
						}
						if(o.length >= 4) {
							deviceType = o[3];
						}
						bindUserToSevice(mSerialNoStr, mSerialVeryCodeStr, "ys", deviceType);
					} else if(result != null&&result.contains("http://support.hikvision.com")) {
						// Same token layout as the ys7 case, but the text is split on carriage
						// returns; brand "ys" is sent in both cases.
						String[] o = result.split("\\r");
						if(o.length >= 2) {
							mSerialNoStr = o[1];
						}
						if(o.length >= 3) {
							mSerialVeryCodeStr = o[2];
						}
						if(o.length >= 4) {
							deviceType = o[3];
						}
						bindUserToSevice(mSerialNoStr, mSerialVeryCodeStr, "ys", deviceType);
					}else if(result != null && result.equals("inputDid")) {
						Intent i = new Intent(DeviceInfoListctivity.this,AddDeviceActivity.class);
						i.putExtra("result","");
						startActivity(i);
					}
				}
				break;
			case TO_SERIESNUMSEARCHACTIVITY: {
				// resultCode is not checked; all that is needed is a serial left over from the
				// last scan.
				if(!TextUtils.isEmpty(mSerialNoStr)) {
					toUpAdapter(mSerialNoStr);
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The EZOpenSDK lookup runs on a ThreadManager worker, and its result is cached in
	 * MainActivity.ezDeviceMap under the serial. The refresh and AddDeviceEvent are then posted
	 * back to the UI thread. On BaseException only the stack trace is printed and nothing
	 * refreshes.
	 */
	private void toUpAdapter(String mSerialNoStr) {
		ThreadManager.execute(()-> {
			try {
				EZDeviceInfo ezDeviceInfo = EZOpenSDK.getInstance().getDeviceInfo(mSerialNoStr);
				MainActivity.ezDeviceMap.put(mSerialNoStr, ezDeviceInfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						deviceAdapter.notifyDataSetChanged();
						EventBus.getDefault().post(new AddDeviceEvent(2));
					}
				});
			} catch (BaseException e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Only rl_bottom calls this, and it is made visible only once serviceList has been set.
	 */
	private void showPlatformService() {
		PlatformServiceDialog dialog = new PlatformServiceDialog(DeviceInfoListctivity.this, serviceList);
		dialog.show();
	}

	/**
	 * On result code 1, the device is marked as owned only when the response data's msg equals
	 * "owner". It is then added to the shared list and map and stored through DeviceDao.
	 * SeriesNumSearchActivity opens in a separate try, so it still opens if storing fails. A non-1
	 * code or a network error shows a toast and finishes the activity.
	 */
	private void bindUserToSevice(final String finalDeviceDId, String mSerialVeryCodeStr, String ys, String deviceType) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", coreManager.getSelfStatus().accessToken);
		params.put("deviceSerial", finalDeviceDId);
		params.put("validateCode", mSerialVeryCodeStr);
		params.put("brand", ys);
		params.put("userId", coreManager.getSelf().getUserId());
		HttpUtils.get()
				.url(coreManager.getConfig().BINDDEVICE)
				.params(params)
				.build()
				.execute(new BaseCallback<BindDeviceBean>(BindDeviceBean.class) {

					@Override
					public void onResponse(ObjectResult<BindDeviceBean> result) {
						if (result.getResultCode() == 1) {
							try {
								DeviceInfo deviceInfo = new DeviceInfo(finalDeviceDId, "admin", finalDeviceDId + ".jpg", "", -1, null);
								deviceInfo.setDeviceIdType(deviceType);
								// The isEmpty check guards against a null msg before equals is
								// called.
								if(result.getData() != null && !TextUtils.isEmpty(result.getData().getMsg()) && result.getData().getMsg().equals("owner")) {
									deviceInfo.setIfOwner(true);
								} else {
									deviceInfo.setIfOwner(false);
								}
								deviceInfo.setVerifyCode(mSerialVeryCodeStr);
								MainActivity.deviceList.add(deviceInfo);
								MainActivity.deviceMap.put(finalDeviceDId, deviceInfo);

								Device dbDevice = new Device();
								dbDevice.setUserId(CoreManager.getSelf(DeviceInfoListctivity.this).getUserId());
								dbDevice.setDeviceId(finalDeviceDId);
								dbDevice.setDeviceSerial(finalDeviceDId);
								dbDevice.setDeviceName("");
								dbDevice.setVerifyCode(mSerialVeryCodeStr);
								dbDevice.setIfOwner(deviceInfo.isIfOwner());
								DeviceDao.getInstance().createDevice(dbDevice);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								toSeriesNumSearchActivity();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.showToast("添加设备失败！");
							finish();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						ToastUtils.showToast("添加设备失败,请检查网络状况或稍后再试！");
						finish();
					}
				});
	}

	/**
	 * Passes the values parsed from the most recent scan. The result comes back under
	 * TO_SERIESNUMSEARCHACTIVITY, which triggers toUpAdapter.
	 */
	private void toSeriesNumSearchActivity() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("SerialNo", mSerialNoStr);
		bundle.putString("very_code", mSerialVeryCodeStr);
		bundle.putString("device_type", deviceType);
		LogUtil.e(TAG, "very_code:" + mSerialVeryCodeStr);
		Intent intent = new Intent(DeviceInfoListctivity.this, SeriesNumSearchActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, TO_SERIESNUMSEARCHACTIVITY);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void helloBus(SytaliaEventList sytaliaEventList) {
		reFresh01();
	}

	/**
	 * The scan frame is 200 by 200 dp with a 100 dp top offset, converted to pixels by
	 * DisplayUtil.dip2px. The result returns under request code 888 to the given activity.
	 */
	public void requestQrCodeScan(Activity context) {
		Intent intent = new Intent(context, ScannerToDeviceInfoActivity.class);
		//参数分别代表扫描框的宽高，以及扫描框距顶部的距离
		int width = DisplayUtil.dip2px(context, 200);
		int height = DisplayUtil.dip2px(context, 200);
		int top = DisplayUtil.dip2px(context, 100);
		intent.putExtra("scan_frame_width", width);
		intent.putExtra("scan_frame_height", height);
		intent.putExtra("scan_frame_top_padding", top);
		// 开启从相册中选择图片识别二维码/条形码功能
		intent.putExtra("is_enable_scan_from_pic", true);
		context.startActivityForResult(intent, 888);
	}

	/**
	 * The null check covers events that arrive before reFresh has created the adapter.
	 */
	private void reFresh01() {
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void helloEventBus(DeviceInfoChangeEvent event) {
		reFresh01();
	}
}
