/*
 * Checks the health-care web screen in three areas: loading its page with a fresh session, the
 * page's calls into the app, and QR scans that ask to join a group. js() calls a method on the
 * page's bridge and returns its answer. scan() hands a scan result back to the activity. Verify
 * records the verification event the activity posts on the default EventBus.
 */
package com.briretia.weichat.ui.healthCare;

import static com.briretia.weichat.ui.tool.CustomWebViewActivityTest.js;
import static com.briretia.weichat.ui.tool.CustomWebViewActivityTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.EventSendVerifyMsg;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HealthCareH5ActivityTest extends AppTest {
    private HealthCareH5Activity open(String extra) {
        // The page URL points at the backend, and extra is what the page later reads back through
        // isSeller.
        Intent intent = new Intent().putExtra("url", backend.baseUrl() + "h5_health_care").putExtra("extra", extra);
        // The explicit component makes the intent resolve to the activity in the app's package.
        intent.setClassName("com.briretia.weichat", HealthCareH5Activity.class.getName());
        return Robolectric.buildActivity(HealthCareH5Activity.class, intent).setup().get();
    }

    @Test
    public void loadsTheHealthPageForANewUserAndPaysItsOrder() throws Exception {
        // A cookie from another session is planted first. Once the screen opens, the backend URL
        // has no cookie left.
        CookieManager.getInstance().setCookie(backend.baseUrl(), "session=of-another-user");
        HealthCareH5Activity activity = open("1");
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(backend.baseUrl() + "h5_health_care", shadowOf(web).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(backend.baseUrl()));
        assertEquals("1", js(web, "isSeller"));

        // The page reports an order number and price, and the activity opens the cashier with that
        // number and its own order type.
        js(web, "activityGetorderId", "S20260101001", "68.00");
        OrderPayBean order = (OrderPayBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("orderpay");
        assertEquals("S20260101001", order.getOrderNo());
        assertEquals("hystreamService", order.getOrderType());
    }

    @Test
    public void asksTheOwnerToLetTheUserIntoAVerifiedGroup() throws Exception {
        Verify verify = new Verify();
        // Verify is registered before the activity opens and always unregistered in finally, so it
        // does not stay on the shared bus.
        EventBus.getDefault().register(verify);
        try {
            HealthCareH5Activity activity = open("0");
            WebView web = activity.findViewById(R.id.webView);
            assertEquals("0", js(web, "isSeller"));
            js(web, "requestQrCodeScan");
            // The scan request starts the scanner with request code 888.
            assertEquals(888, shadowOf(activity).getNextStartedActivityForResult().requestCode);

            // A group payload for r1002 opens a dialog asking for a reason. Confirming posts the
            // event with the group's jid and the text typed.
            scan(activity, "action=group&shikuId=r1002");
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.verify_et)).setText("我是王村村民");
            dialog.findViewById(R.id.confirm_tv).performClick();
            await(() -> verify.msg != null);
            assertEquals("jid1002", verify.msg.groupJid);
            assertEquals("我是王村村民", verify.msg.reason);

            // A payload without the group action gets the unrecognised-code toast, while r404 ends
            // in the data-error toast.
            scan(activity, "SF1234");
            assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
            scan(activity, "action=group&shikuId=r404");
            await(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            EventBus.getDefault().unregister(verify);
        }
    }

    /**
     * Keeps only the last EventSendVerifyMsg it receives and stays null until one arrives.
     */
    public static class Verify {
        EventSendVerifyMsg msg;

        @Subscribe
        public void on(EventSendVerifyMsg msg) {
            this.msg = msg;
        }
    }
}
