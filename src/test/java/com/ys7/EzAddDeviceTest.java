/*
 * Walks the EZ add-device flow from a scanned code through the test backend. scanned opens the add
 * screen with the code as the "result" extra; the screen fills in the serial and binds it. bound
 * then confirms the bind in the backend's monitors table. For an offline camera the tests follow
 * the intents from step one to step two, checking the serial, verify code and Wi-Fi values that
 * are passed along. The Wi-Fi step's password rule is checked on its own, and so is the serial
 * search screen that follows the list's bind.
 */
package com.ys7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.ys7.bean.YsyDeviceInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding an EZ camera from its scanned code, and the Wi-Fi setup of one that is not online. */
public class EzAddDeviceTest extends EzTest {
    /**
     * Gives the serial field the focus, as on a device, since the screen may act on whichever view
     * holds the focus.
     */
    private YSYAddDeviceActivity scanned(String code) {
        YSYAddDeviceActivity screen = Robolectric.buildActivity(YSYAddDeviceActivity.class, new Intent().putExtra("result", code)).setup().get();
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.deviceId_text)); // the first field has the focus, as on a device
        return screen;
    }

    /**
     * Checks only the first monitors row that matches this user and serial: it is true only when
     * that row's brand is "ys", and false when no row matches.
     */
    private boolean bound(String serial) {
        for (Object o : backend.table("monitors")) {
            JSONObject m = (JSONObject) o;
            if (USER_ID.equals(m.getString("userId")) && serial.equals(m.getString("deviceSerial"))) {
                return "ys".equals(m.getString("brand"));
            }
        }
        return false;
    }

    @Test
    public void anOnlineCameraIsBoundAndAProbeThenFindsItOnlineAndAdded() {
        // Fields are separated by spaces; the serial is the second one, and the verify code MNOPQR
        // follows it.
        YSYAddDeviceActivity screen = scanned("ys7.com C90843486 MNOPQR CS-C6CN");
        assertEquals("C90843486", ((EditText) screen.findViewById(R.id.deviceId_text)).getText().toString());
        screen.findViewById(R.id.ensureBtn).performClick();
        await(() -> "添加设备成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bound("C90843486"));
        // the bind makes the camera the user's in the EZ cloud
        TextView probe = searched("C90843486").findViewById(R.id.tv_search_result);
        await(() -> "设备在线，已添加到设备列表".equals(probe.getText().toString()));
    }

    @Test
    public void aCodeWithLineBreakPairsBindsItsSerial() {
        // The same four fields split by CRLF pairs must give the same serial as the
        // space-separated form.
        YSYAddDeviceActivity screen = scanned("ys7.com\r\nC90843486\r\nMNOPQR\r\nCS-C6CN");
        assertEquals("C90843486", ((EditText) screen.findViewById(R.id.deviceId_text)).getText().toString());
        screen.findViewById(R.id.ensureBtn).performClick();
        await(() -> "添加设备成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bound("C90843486"));
    }

    @Test
    public void anOfflineCameraGoesThroughTheWifiSetup() {
        YSYAddDeviceActivity screen = scanned("ys7.com C90843485 GHIJKL CS-C3W");
        // The jump-out button binds the serial first and only then starts step one, so both are
        // awaited or checked after the click.
        screen.findViewById(R.id.jumpoutBtn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Started from a background callback, so the test waits for the intent instead of reading
        // it at once.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent stepOne = shadowOf(app).getNextStartedActivity();
        assertEquals(YSYConfigCamStepOneActivity.class.getName(), stepOne.getComponent().getClassName());
        assertTrue(bound("C90843485"));

        YSYConfigCamStepOneActivity one = Robolectric.buildActivity(YSYConfigCamStepOneActivity.class, stepOne).setup().get();
        one.findViewById(R.id.btn_next).performClick();
        Intent stepTwo = shadowOf(one).getNextStartedActivity();
        YsyDeviceInfoBean bean = (YsyDeviceInfoBean) stepTwo.getSerializableExtra("configInfro");
        // The verify code from the scanned text has to travel from step one to step two in the
        // bean.
        assertEquals("GHIJKL", bean.getmSerialVeryCodeStr());

        YSYConfigCamStepTwoActivity two = Robolectric.buildActivity(YSYConfigCamStepTwoActivity.class, stepTwo).setup().get();
        ((EditText) two.findViewById(R.id.wifiName_text)).setText("HomeWiFi");
        ((EditText) two.findViewById(R.id.wifiPwd_text)).setText("12345678");
        two.findViewById(R.id.btn_next).performClick();
        // Status 1 in the camera record means the camera has joined the network named in step two.
        await(() -> ezDevice("C90843485").getIntValue("status") == 1);
        assertEquals("HomeWiFi", ezDevice("C90843485").getString("wifiName"));
        await(() -> "设备wifi连接成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theWifiPasswordMustBeEmptyOrEightCharacters() {
        YSYConfigCamStepTwoActivity two = Robolectric.buildActivity(YSYConfigCamStepTwoActivity.class,
                new Intent().putExtra("configInfro", new YsyDeviceInfoBean("C90843485", "GHIJKL", "CS-C3W", "ys"))).setup().get();
        EditText name = two.findViewById(R.id.wifiName_text);
        EditText password = two.findViewById(R.id.wifiPwd_text);
        name.setText("HomeWiFi");
        // Seven characters is one short of the minimum of eight, so the screen shows the too-short
        // toast.
        password.setText("1234567");
        two.findViewById(R.id.btn_next).performClick();
        assertEquals("密码长度过短", ShadowToast.getTextOfLatestToast());
        name.setText("");
        password.setText("");
        // An empty name with an empty password fails the name check, and a different toast is
        // shown.
        two.findViewById(R.id.btn_next).performClick();
        assertEquals("wifi名或密码长度不符合要求", ShadowToast.getTextOfLatestToast());
        // Runs pending work first, so that a status still at 0 shows no setup request was sent by
        // either rejected attempt.
        settle();
        assertEquals(0, ezDevice("C90843485").getIntValue("status"));

        // An empty password with a name is accepted as an open network, and this time the request
        // goes through.
        name.setText("OpenWiFi");
        two.findViewById(R.id.btn_next).performClick();
        await(() -> "OpenWiFi".equals(ezDevice("C90843485").getString("wifiName")));
    }

    /**
     * Type 1 with the serial, verify code and device type in a Bundle, as the device list starts
     * the search after its own bind.
     */
    private SeriesNumSearchActivity searched(String serial) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("SerialNo", serial);
        bundle.putString("very_code", "GHIJKL");
        bundle.putString("device_type", "CS-C3W");
        return Robolectric.buildActivity(SeriesNumSearchActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    @Test
    public void theSerialSearchAfterTheListsBindOffersTheWifiSetupWhenOffline() {
        SeriesNumSearchActivity offline = searched("C90843485");
        TextView result = offline.findViewById(R.id.tv_search_result);
        await(() -> "设备不在线，请先为设备设置Wi-Fi".equals(result.getText().toString()));
        offline.findViewById(R.id.btn_config_wifi).performClick();
        Intent stepOne = shadowOf(offline).getNextStartedActivity();
        assertEquals("C90843485", ((YsyDeviceInfoBean) stepOne.getSerializableExtra("configInfro")).getmSerialNoStr());

        SeriesNumSearchActivity online = searched("C90843486");
        TextView found = online.findViewById(R.id.tv_search_result);
        await(() -> "设备在线，已添加到设备列表".equals(found.getText().toString()));
        // An online camera has nothing to set up, so the Wi-Fi button is hidden, and Done returns
        // RESULT_OK to the list.
        assertEquals(View.GONE, online.findViewById(R.id.btn_config_wifi).getVisibility());
        online.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
        assertTrue(online.isFinishing());
    }
}
