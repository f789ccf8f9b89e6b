/*
 * Cashier screen that shows the amount of an order passed in as the "orderpay" extra and lets the
 * user pick one of four payment methods. onClick stores the choice in PAYWAY, and changPayWay
 * redraws the check marks and the button text. Pressing the order button then either opens a
 * WeChat mini program through payByWay and starWV or, for PAYBYYEEBAO, asks the server for a
 * payment page and opens it in a web view. The screen closes when a "PAY_RESULT" broadcast arrives
 * or when an EventBus WebViewActivityFinishBean with a nonzero code is posted. payByWX builds a
 * WeChat app payment request from server-signed fields.
 */
package com.briretia.weichat.ui.groupBuying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.bean.order.WebViewActivityFinishBean;
import com.briretia.weichat.bean.redpacket.Balance;
import com.briretia.weichat.helper.DialogHelper;
import com.briretia.weichat.ui.base.BaseActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.util.ToastUtil;
import com.briretia.weichat.util.ToastUtils;
import com.briretia.weichat.util.log.AppLog;
import com.briretia.weichat.view.ListViewForScrollView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CashierDeskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Payment method identifiers; PAYWAY holds one of them, and onClick and changPayWay compare
     * against these values.
     */
    private static final int PAYBYQIANBAO = 1;
    private static final int PAYBYWX = 2;
    private static final int PAYBYZFB = 3;
    private IWXAPI api;
    /**
     * Endpoint chosen by payByWX from the order type before its request is sent.
     */
    private String payurl;
    private static final int PAYBYYEEBAO = 4;
    /**
     * Current payment choice; it starts at PAYBYWX until a method row is tapped.
     */
    private int PAYWAY = PAYBYWX;
    private PayStateReceiver payStateReceiver;
    private TextView tvTitle;
    private ImageView ivTitleLeft;
    private RelativeLayout rlQianBao;
    private RelativeLayout rlWx;
    private RelativeLayout rlZfb;
    private RelativeLayout rlYeebao;
    private TextView tvOrderPrice;
    private Button btOrder;
    /**
     * Text form of the amount to pay, filled in initData and used for the price label, the button
     * text and the amount parameter.
     */
    private String orderPrice = "0";
    private ScrollView mScrollView;
    private ListViewForScrollView lvCart;
    private TextView mTvStore;
    private LayoutInflater mInflater;
    private Context context;
    private ImageView ivSelectQb;
    private ImageView ivSelectWx;
    private ImageView ivSelectZfb;
    private ImageView ivSelectYeebao;
    private boolean isVisible;
    /**
     * App id passed to WXAPIFactory in starWV when the mini program is launched.
     */
    String appId = "YOUR_WX_APP_ID";
    private OrderPayBean orderPayBean;
    public static final String TAG = "CashierDeskActivity";
    WXLaunchMiniProgram.Req req;
    private String orderNo;
    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_desk);
        // Paired with the unregister in onDestroy; the subscriber method helloEventBus only
        // receives events while registered.
        EventBus.getDefault().register(this);
        context = this;
        mInflater = LayoutInflater.from(this);
        initUI();
        initEvent();
        initData();
    }

    private void initUI() {
        findView();
        initActionbar();
    }

    private void initEvent() {
        ivTitleLeft.setOnClickListener(this);
        rlQianBao.setOnClickListener(this);
        rlWx.setOnClickListener(this);
        rlZfb.setOnClickListener(this);
        btOrder.setOnClickListener(this);
        rlYeebao.setOnClickListener(this);
        initMyBroadcastReceiver();
    }

    /**
     * Reuses the receiver object if one exists and registers it for the "PAY_RESULT" action;
     * onDestroy unregisters it.
     */
    private void initMyBroadcastReceiver() {
        if (payStateReceiver == null) {
            payStateReceiver = new PayStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAY_RESULT");
        registerReceiver(payStateReceiver, intentFilter);
    }

    private void initData() {
        // The "orderpay" extra is required: the price, orderNo and orderType, and later the mini
        // program parameters, all come from it.
        orderPayBean = (OrderPayBean) getIntent().getSerializableExtra("orderpay");
        // Concatenating with an empty string turns whatever getToPaid returns into its text form
        // for display and for the request.
        orderPrice = "" + orderPayBean.getToPaid();
        orderNo = orderPayBean.getOrderNo();
        orderType = orderPayBean.getOrderType();
        tvOrderPrice.setText(orderPrice);
        btOrder.setText("支付¥" + orderPrice);
    }

    private void initActionbar() {
        getSupportActionBar().hide();
        tvTitle.setText("993861收银台");
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvOrderPrice = (TextView) findViewById(R.id.tv_orderprice);
        btOrder = (Button) findViewById(R.id.bt_order);
        rlQianBao = (RelativeLayout) findViewById(R.id.rl_qianbao);
        rlWx = (RelativeLayout) findViewById(R.id.rl_weixin);
        rlZfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rlYeebao = (RelativeLayout) findViewById(R.id.rl_yeebao);
        ivSelectQb = (ImageView) findViewById(R.id.iv_select_qianbao);
        ivSelectWx = (ImageView) findViewById(R.id.iv_select_weixin);
        ivSelectZfb = (ImageView) findViewById(R.id.iv_select_zfb);
        ivSelectYeebao = (ImageView) findViewById(R.id.iv_select_yeebao);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are released here so the destroyed activity gets no
        // more broadcasts or events.
        unregisterReceiver(payStateReceiver);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread; a null event or code 0 keeps the screen open, and any other
     * code closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(WebViewActivityFinishBean webViewActivityFinishBean) {
        /*收到 关闭页面的指令*/
        if (webViewActivityFinishBean != null && webViewActivityFinishBean.getCode() != 0)
            finish();
    }

    /**
     * Gives the chosen method the gouxuan image and the other three gouxuan_2, and prefixes the
     * button price with that method's label; an unknown value changes nothing.
     */
    private void changPayWay(int payway) {
        switch (payway) {
            case PAYBYWX:
                ivSelectQb.setImageResource(R.drawable.gouxuan_2);
                ivSelectWx.setImageResource(R.drawable.gouxuan);
                ivSelectZfb.setImageResource(R.drawable.gouxuan_2);
                ivSelectYeebao.setImageResource(R.drawable.gouxuan_2);
                btOrder.setText("微信支付¥" + orderPrice);
                break;
            case PAYBYQIANBAO:
                ivSelectQb.setImageResource(R.drawable.gouxuan);
                ivSelectWx.setImageResource(R.drawable.gouxuan_2);
                ivSelectZfb.setImageResource(R.drawable.gouxuan_2);
                ivSelectYeebao.setImageResource(R.drawable.gouxuan_2);
                btOrder.setText("钱包支付¥" + orderPrice);
                break;
            case PAYBYZFB:
                ivSelectQb.setImageResource(R.drawable.gouxuan_2);
                ivSelectWx.setImageResource(R.drawable.gouxuan_2);
                ivSelectZfb.setImageResource(R.drawable.gouxuan);
                ivSelectYeebao.setImageResource(R.drawable.gouxuan_2);
                btOrder.setText("支付宝支付¥" + orderPrice);
                break;
            case PAYBYYEEBAO:
                ivSelectQb.setImageResource(R.drawable.gouxuan_2);
                ivSelectWx.setImageResource(R.drawable.gouxuan_2);
                ivSelectZfb.setImageResource(R.drawable.gouxuan_2);
                ivSelectYeebao.setImageResource(R.drawable.gouxuan);
                btOrder.setText("一键支付¥" + orderPrice);
                break;
        }
    }

    //易宝支付
    private void getPayOrderFastBeanUrl() {
        // Sends orderNo as "orderId", the price text as "amount", a fixed storeId of "0" and the
        // current user id.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("orderId", orderNo);
        params.put("amount", orderPrice);
        params.put("storeId", "0");
        params.put("userNo", coreManager.getSelf().getUserId());
        HttpUtils.get().url(coreManager.getConfig().PAYORDERFAST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getData() != null && result.getData().contains("https://")) {
                            Intent intent = new Intent(CashierDeskActivity.this, CustomWebViewActivity.class);
                            intent.putExtra("url", result.getData());
                            // The web view gets the URL, a "yeebao" marker and the order number as
                            // extras.
                            intent.putExtra("yeebao", "yeebao");
                            intent.putExtra("orderId", orderNo);
                            startActivity(intent);
                            AppLog.e("EEEE");
                        } else {
                            ToastUtils.showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showToast("网络故障！！！");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_order:
                // Routes by PAYWAY: PAYBYWX goes to payByWay and PAYBYYEEBAO to
                // getPayOrderFastBeanUrl.
                if (PAYWAY == PAYBYWX) {
                    payByWay();
                } else if (PAYWAY == PAYBYYEEBAO) {
                    getPayOrderFastBeanUrl();
                }
                break;
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_qianbao:
                // Each method row stores its choice first, then redraws so the check mark and
                // button text match PAYWAY.
                PAYWAY = PAYBYQIANBAO;
                changPayWay(PAYWAY);
                break;
            case R.id.rl_weixin:
                PAYWAY = PAYBYWX;
                changPayWay(PAYWAY);
                break;
            case R.id.rl_zfb:
                PAYWAY = PAYBYZFB;
                changPayWay(PAYWAY);
                break;
            case R.id.rl_yeebao:
                PAYWAY = PAYBYYEEBAO;
                changPayWay(PAYWAY);
                break;
        }
    }


    /**
     * Finishes the cashier when the payment result action arrives.
     */
    private class PayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PAY_RESULT")) {
                finish();
            }
        }
    }

    private void payByWay() {
        // The amount is passed as text, together with the goods names and store id from the same
        // bean.
        starWV(orderPayBean.getOrderNo(), orderPayBean.getToPaid() + "", orderPayBean.getGoogsName(), orderPayBean.getStoreId());
    }

    private void starWV(String orderId, String toPaid, String goodsName, String storeId) {
        // drop the trailing separator from the joined goods names
        if (goodsName.endsWith(",")) {
            // For "Tea,Cake," this yields "Tea,Cake"; only one trailing comma is removed.
            goodsName = goodsName.substring(0, goodsName.length() - 1);
        }
        // A new IWXAPI is created on each press, using appId.
        api = WXAPIFactory.createWXAPI(CashierDeskActivity.this, appId);
        req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE ;// 可选打开 开发版，体验版和正式版
        // Values are concatenated as they are: storeId 5, orderId "A1", amount "9.9" and goodsName
        // "Tea" give "pages/pay/pay?storeId=5&orderId=A1&amount=9.9&goodsName=Tea".
        req.path = "pages/pay/pay?storeId="+storeId+"&orderId=" + orderId + "&amount=" + toPaid + "&goodsName=" + goodsName;
        AppLog.e("EEE " + req.path);
        api.sendReq(req);
    }

    /**
     * 微信支付
     */
    private void payByWX(String payType) {
        // The API is created and registered before the request so that sendReq in the callback can
        // use it.
        api = WXAPIFactory.createWXAPI(CashierDeskActivity.this, "YOUR_WX_PAY_APP_ID", false);
        api.registerApp("YOUR_WX_PAY_APP_ID");
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("orderNo", orderNo);
        params.put("orderType", orderType);
        params.put("payType", "2");
        // Only orderType "hystreamService" uses SYSORDERGETSIGN and sets WX_PAY_TYPE to 2; any
        // other type uses VX_PAY and sets it to 1.
        if (orderType.equals("hystreamService")) {
            MyApplication.getInstance().WX_PAY_TYPE = 2;
            payurl = coreManager.getConfig().SYSORDERGETSIGN;
        } else {
            MyApplication.getInstance().WX_PAY_TYPE = 1;
            payurl = coreManager.getConfig().VX_PAY;
        }
        HttpUtils.get().url(payurl)
                .params(params)
                .build()
                .execute(new BaseCallback<Balance>(Balance.class) {

                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        AppLog.e("RRR " + result.getResultCode());
                        // The progress dialog is dismissed on success, failure and error alike,
                        // since it was shown before the request.
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            PayReq request = new PayReq();
                            request.appId = result.getData().getAppId();
                            request.partnerId = result.getData().getPartnerId();
                            request.prepayId = result.getData().getPrepayId();
                            // The package value is the fixed "Sign=WXPay" that WeChat app payment
                            // expects; the other fields are copied from the server's signed
                            // Balance.
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = result.getData().getNonceStr();
                            request.timeStamp = result.getData().getTimeStamp();
                            request.sign = result.getData().getSign();
                            api.sendReq(request);
                        } else {
                            // A result code other than 1, or missing data, shows a generic error
                            // instead of sending a request.
                            ToastUtil.showErrorData(CashierDeskActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.e("RRR " + e.getMessage());
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(CashierDeskActivity.this);
                    }
                });
    }
}
