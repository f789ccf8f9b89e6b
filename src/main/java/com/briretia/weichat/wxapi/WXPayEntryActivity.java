/*
 * Receives WeChat Open SDK callbacks after a payment or mini-program launch and shows a
 * payment-result screen. onCreate and onNewIntent pass the incoming intent to the IWXAPI, which
 * calls back into onReq or onResp. onResp sets tipStr from the error code, and for payment types 1
 * and 2 it broadcasts a "PAY_RESULT" intent. Other types instead show a dialog whose confirm
 * button closes the activity. The global WX_PAY_TYPE decides which layout section findView shows,
 * where onClick navigates, and whether back is blocked.
 */
package com.briretia.weichat.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.fragment.groupBuying.EventSend;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.groupBuying.AllOrderActivity;
import com.briretia.weichat.ui.groupBuying.GroupBuyingMainActivity;
import com.briretia.weichat.ui.me.MyOrderActivity;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.util.log.LogUtils;
import com.briretia.weichat.view.TipDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler, OnClickListener {
	private IWXAPI api;
	private Context context;
	private LayoutInflater mInflater;
	private ImageView ivTitleLeft;
	private TextView tvTitle;
	private TextView tvHome, tvOrder, tvPayResult;
	private RelativeLayout rlOrderPayResult, rlRechange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_pay_result);
		// The third argument false tells the SDK not to check the app signature.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// handleIntent dispatches the result to onResp, which sets tipStr. It runs before initUI
		// because findView reads tipStr into the result label.
		api.handleIntent(getIntent(), this);
		LogUtils.e("onCreate","————————————————");
			// Kept for the MyOrderActivity intent built in onClick.
			context = this;
		mInflater = LayoutInflater.from(this);
		initUI();
		initEvent();
	}

	private void initUI() {
		findView();
		initActionbar();
	}

	private void initEvent() {
		ivTitleLeft.setOnClickListener(this);
		tvHome.setOnClickListener(this);
		tvOrder.setOnClickListener(this);
	}

	private void initActionbar() {
		getSupportActionBar().hide();
		tvTitle.setText("支付结果");
	}

	/**
	 * Set only in onResp for pay types 1 and 2: ERR_OK gives success, ERR_USER_CANCEL gives
	 * cancel, and any other code gives failure. It stays null otherwise.
	 */
	private String tipStr;

	private void findView() {
		LogUtils.e("findView","————————————————");
		tvTitle = (TextView) findViewById(R.id.tv_title_center);
		ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		tvHome = (TextView) findViewById(R.id.tv_home);
		tvOrder = (TextView) findViewById(R.id.tv_order);
		tvPayResult = (TextView) findViewById(R.id.tv_pay_result);
		rlOrderPayResult = (RelativeLayout) findViewById(R.id.rl_orderpay_result);
		rlRechange = (RelativeLayout) findViewById(R.id.rl_rechange);

		// Type 0 shows the recharge section with a back arrow and puts tipStr in the title. Type 2
		// shows the order result without the home button. Any other value, 1 included, shows the
		// order result with the back arrow hidden.
		if (MyApplication.getInstance().WX_PAY_TYPE == 0) {// 微信充值的支付结果
			ivTitleLeft.setVisibility(View.VISIBLE);
			tvTitle.setText(tipStr);
			rlOrderPayResult.setVisibility(View.GONE);
			rlRechange.setVisibility(View.VISIBLE);
		} else if (MyApplication.getInstance().WX_PAY_TYPE == 2) {//微信转账的支付结果
			rlOrderPayResult.setVisibility(View.VISIBLE);
			rlRechange.setVisibility(View.GONE);
			tvPayResult.setText(tipStr);
			tvHome.setVisibility(View.GONE);
		} else {// 商城购买总的支付结果
			ivTitleLeft.setVisibility(View.GONE);
			tvPayResult.setText(tipStr);
			rlOrderPayResult.setVisibility(View.VISIBLE);
			rlRechange.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each button finishes this page before opening the next screen, so the result page does
		// not stay on the back stack.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_home:
			finish();
			toGroupBuyHome();
			break;
		case R.id.tv_order:
			finish();
			// Transfer payments (type 2) lead to MyOrderActivity; every other type leads to the
			// group-buying order list.
			if (MyApplication.getInstance().WX_PAY_TYPE == 2) {//微信转账的支付结果
				startActivity(new Intent(context, MyOrderActivity.class));
			} else {
				toGroupBuyAllOrder();
			}
			break;
		default:
			break;
		}
	}

	private void toGroupBuyAllOrder() {
		Intent intent = new Intent(WXPayEntryActivity.this, AllOrderActivity.class);
		intent.putExtra("order_status","0");
		startActivity(intent);
	}



	private void toGroupBuyHome() {
		startActivity(new Intent(WXPayEntryActivity.this, GroupBuyingMainActivity.class));
	}
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent. handleIntent then routes
		// this new result to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}



	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are only logged.
		AppLog.e("EEEE " + req.getType());
	}

	/**
	 * Replaced with a fresh "PAY_RESULT" intent on each pay response.
	 */
	Intent intent;

	@Override
	public void onResp(BaseResp resp) {
		AppLog.e("EEEE " + resp.getType());

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			intent = new Intent("PAY_RESULT");
			LogUtils.e("WX_PAY_TYPE", MyApplication.getInstance().WX_PAY_TYPE + "+++++++++");
			// Group-buying payments also post EventSend("zhifu") on the EventBus, whatever the
			// outcome, before the result text is chosen.
			if(MyApplication.getInstance().WX_PAY_TYPE ==1 ){//团购的支付
				EventBus.getDefault().post(new EventSend("zhifu"));
				AppLog.e("EEE " + resp.errCode);
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					tipStr = "支付成功";
				} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
					tipStr = "取消支付";
				} else {
					tipStr = "支付失败";
				}
				// The broadcast carries no extras, so receivers learn only that a pay result
				// arrived.
				sendBroadcast(intent);
			}else if(MyApplication.getInstance().WX_PAY_TYPE ==2){//微信转账的微信支付
				AppLog.e("EEE " + resp.errCode);
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					tipStr = "支付成功";
				} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
					tipStr = "取消支付";
				} else {
					tipStr = "支付失败";
				}
				sendBroadcast(intent);
			}else{//充值的支付
				// Any type other than 1 or 2 leaves tipStr untouched. It picks a recharge string
				// resource with the same three-way error-code check, and the activity finishes
				// when the dialog is confirmed.
				TipDialog tipDialog = new TipDialog(this);
				tipDialog.setmConfirmOnClickListener(
						resp.errCode == BaseResp.ErrCode.ERR_OK ? getString(R.string.recharge_success) :
								resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? getString(R.string.recharge_cancel)
										: getString(R.string.recharge_failed),
						new TipDialog.ConfirmOnClickListener() {
							@Override
							public void confirm() {
								WXPayEntryActivity.this.finish();
							}
						});
				tipDialog.show();
			}
		}

		// Mini-program launch responses are cast to WXLaunchMiniProgram.Resp, and their openId,
		// extMsg and errStr are shown in a long toast.
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData = String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProResp.openId,
					launchMiniProResp.extMsg, launchMiniProResp.errStr);
			AppLog.e("EEEE " + extraData);
			Toast.makeText(this, extraData, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For group-buying payments the back key is consumed. The back arrow is also hidden in
		// that case, so the user leaves through the home or order buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK &&  MyApplication.getInstance().WX_PAY_TYPE  == 1) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
