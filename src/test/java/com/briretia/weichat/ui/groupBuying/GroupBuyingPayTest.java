/*
 * Exercises the cashier screen's WeChat and Yeepay routes and the screens that show a payment's
 * outcome, under Robolectric against the test backend. cashier() opens the cashier for a given
 * order number and amount. fromWeChat() produces the intent the WeChat SDK delivers to
 * WXPayEntryActivity for a given error code. MyApplication's WX_PAY_TYPE decides how that entry
 * screen treats an answer, so the test that sets it relies on the reset after each test.
 */
package com.briretia.weichat.ui.groupBuying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.bean.order.WebViewActivityFinishBean;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivityTest;
import com.briretia.weichat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cashier's WeChat and Yeepay routes and the pay result screens.
 */
public class GroupBuyingPayTest extends GroupBuyTest {
    @After
    public void noPayType() {
        // WX_PAY_TYPE lives on the application instance and outlives a single test. It is reset to
        // 0 so that the recharge case below sees no pay type.
        MyApplication.getInstance().WX_PAY_TYPE = 0;
    }

    /**
     * The order goes to the cashier in the orderpay extra with order type 1, and the amount is
     * shown exactly as given.
     */
    private CashierDeskActivity cashier(String orderNo, double toPaid) {
        OrderPayBean pay = new OrderPayBean();
        pay.setOrderNo(orderNo);
        pay.setToPaid(toPaid);
        pay.setOrderType("1");
        return Robolectric.buildActivity(CashierDeskActivity.class, new Intent().putExtra("orderpay", pay)).setup().get();
    }

    @Test
    public void payingByWeChatWithoutTheAppLeavesTheOrderUnpaid() {
        CashierDeskActivity activity = cashier("GB20261200001", 11.5);
        assertEquals("11.5", ((TextView) activity.findViewById(R.id.tv_orderprice)).getText().toString());
        // No route is picked first, so this click takes the WeChat route. It starts nothing and
        // leaves the cashier open.
        activity.findViewById(R.id.bt_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The backend still holds o1, the row behind GB20261200001, as unpaid (status 1).
        assertEquals(1, order("id", "o1").getIntValue("status"));

        // A PAY_RESULT broadcast is what closes the cashier here.
        activity.sendBroadcast(new Intent("PAY_RESULT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yeepayOpensTheWebCashierForAnUnpaidOrderOnly() throws Exception {
        CashierDeskActivity activity = cashier("GB20261200001", 11.5);
        // Choosing Yeepay relabels the order button with the amount.
        activity.findViewById(R.id.rl_yeebao).performClick();
        assertEquals("一键支付¥11.5", ((TextView) activity.findViewById(R.id.bt_order)).getText().toString());
        activity.findViewById(R.id.bt_order).performClick();
        // The web cashier's address comes back from the backend, so the test waits for the
        // activity to start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("https://127.0.0.1:"));
        // The page served at that address carries the order number, the goods names and the
        // amount.
        assertTrue(CustomWebViewActivityTest.page(web.getStringExtra("url")).contains("GB20261200001 高山白菜,脐橙 11.5"));
        assertEquals("yeebao", web.getStringExtra("yeebao"));
        assertEquals("GB20261200001", web.getStringExtra("orderId"));
        assertEquals(1, order("id", "o1").getIntValue("status"));
        // Calling yeepay_pay on the backend moves o1 from status 1 to 2.
        new java.net.URL(backend.baseUrl() + "yeepay_pay?orderId=GB20261200001").openStream().close();
        assertEquals(2, order("id", "o1").getIntValue("status"));
        // A finish event whose code is left unset does not close the cashier; one with code 1
        // does.
        EventBus.getDefault().post(new WebViewActivityFinishBean());
        assertFalse(activity.isFinishing());
        WebViewActivityFinishBean done = new WebViewActivityFinishBean();
        done.setCode(1);
        EventBus.getDefault().post(done);
        assertTrue(activity.isFinishing());

        // The second order is not treated as unpaid by the backend, so Yeepay only shows a toast
        // and opens no web cashier.
        CashierDeskActivity paid = cashier("GB20261200002", 6.7);
        paid.findViewById(R.id.rl_yeebao).performClick();
        paid.findViewById(R.id.bt_order).performClick();
        // The refusal is handled on the main looper, so each poll idles it before counting toasts.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return org.robolectric.shadows.ShadowToast.shownToastCount() > 0;
        });
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void thePayResultClosesTheCashierAndLeadsToTheOrders() {
        CashierDeskActivity cashier = cashier("GB20261200001", 11.5);
        // Opening the result screen and idling the looper is enough to close a cashier that is
        // already open.
        PayResultActivity activity = Robolectric.buildActivity(PayResultActivity.class, new Intent().putExtra("pay_result", "支付成功")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cashier.isFinishing());
        assertEquals("支付成功", ((TextView) activity.findViewById(R.id.tv_pay_result)).getText().toString());
        // The result screen consumes the back key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.findViewById(R.id.tv_order).performClick();
        Intent orders = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllOrderActivity.class.getName(), orders.getComponent().getClassName());
        // The orders link opens the all-orders list with status 0 and closes the result screen.
        assertEquals("0", orders.getStringExtra("order_status"));
        assertTrue(activity.isFinishing());
    }

    /** What the WeChat app sends back after a payment, as its SDK builds it. */
    private static Intent fromWeChat(int errCode) {
        // Serialises a PayResp with the given code into a bundle and sends it through the SDK's
        // own channel to WXPayEntryActivity, as the WeChat app does.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // send starts the target from the application context, so the intent is taken from the
        // application's shadow, and the token is also added under wx_token_key.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void weChatsAnswerShowsTheGroupBuyResult() {
        // Pay type 1 sends the answer to the group-buy result.
        MyApplication.getInstance().WX_PAY_TYPE = 1;
        CashierDeskActivity cashier = cashier("GB20261200001", 11.5);
        // An ERR_OK answer shows the success text, and once the looper runs, the open cashier is
        // closed.
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK)).setup().get();
        assertEquals("支付成功", ((TextView) activity.findViewById(R.id.tv_pay_result)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cashier.isFinishing());
        // A cancelled answer shows the cancel text, and its home link leads to the group-buy hub.
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();
        assertEquals("取消支付", ((TextView) cancelled.findViewById(R.id.tv_pay_result)).getText().toString());
        cancelled.findViewById(R.id.tv_home).performClick();
        assertEquals(GroupBuyingMainActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatsAnswerWithoutAPayTypeIsARecharge() {
        // With WX_PAY_TYPE back at 0, the same success answer is taken as a recharge: a dialog
        // shows and the recharge layout is visible.
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK)).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.rl_rechange).isShown());
    }
}
