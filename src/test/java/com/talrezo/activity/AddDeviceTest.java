/*
 * Drives AddDeviceActivity with Robolectric, each screen built with the entered camera ID in the
 * "result" extra, against the backend and the device server from CameraTest. Tests click confirm
 * or skip, then either wait for the screen to finish or advance the main looper by 11 seconds to
 * run past the connect timeout. They then read back MainActivity's static deviceMap and
 * deviceList, the backend's monitors table and the latest toast. The Wi-Fi test walks the setup
 * screens in order, building each one from the Intent the previous screen started, which started
 * finds by class.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.talrezo.CameraTest;
import com.talrezo.bean.ConfigInfro;
import com.talrezo.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Adding an INEW camera by its ID: bind on the backend, then connect; on a timeout, Wi-Fi setup. */
public class AddDeviceTest extends CameraTest {

    private AddDeviceActivity open(String id) {
        // setup() runs the whole create-start-resume lifecycle, so the screen is on display when
        // returned.
        return Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("result", id)).setup().get();
    }

    /** The next screen of this class the activity started (permission requests and the like skipped). */
    static Intent started(android.app.Activity activity, Class<?> screen) {
        // Pulls from the started-activity queue until the class matches; Intents of other classes
        // are consumed along the way, and null comes back once the queue is empty.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void bindsConnectsAndReturnsHome() {
        devices.camera(CAM);
        AddDeviceActivity add = open(CAM);
        ((EditText) add.findViewById(R.id.deviceName_text)).setText("客厅");
        add.findViewById(R.id.ensureBtn).performClick();
        // Binding and connecting run off the main thread, so the test polls until the screen
        // closes itself.
        await(add::isFinishing);

        // The first screen started after a successful add is the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        DeviceInfo info = MainActivity.deviceMap.get(CAM);
        assertEquals(3, info.getStatus());
        assertEquals("客厅", info.getDeviceName());
        assertTrue(info.isIfOwner());
        // The binding made here is the third row of the monitors table, owned by this test's user.
        JSONObject monitor = backend.table("monitors").getJSONObject(2);
        assertEquals(CAM, monitor.getString("deviceSerial"));
        assertEquals(USER_ID, monitor.getString("userId"));
    }

    @Test
    public void aSharedCameraIsWatchedNotOwned_andBadIdsAreRefused() {
        // An ID of this shape is refused before any request is made, with the wrong-ID toast.
        open("INEW-12-AB").findViewById(R.id.ensureBtn).performClick();
        assertEquals("请输入正确的设备ID", ShadowToast.getTextOfLatestToast());

        devices.camera("INEW-100200-SHARE");
        AddDeviceActivity add = open("INEW-100200-SHARE");
        add.findViewById(R.id.jumpoutBtn).performClick();
        await(add::isFinishing);
        // already bound by this user (seed): the backend refuses, nothing is added
        assertEquals("添加设备失败！", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.deviceMap.get("INEW-100200-SHARE"));
    }

    @Test
    public void skipWithAnOfflineCameraKeepsItAndCloses() {
        devices.camera(CAM).online = false;
        AddDeviceActivity add = open(CAM);
        add.findViewById(R.id.jumpoutBtn).performClick();
        await(() -> MainActivity.deviceMap.containsKey(CAM));
        // The main looper is paused under Robolectric, so advancing it 11 seconds fires the
        // delayed connect timeout; the camera stays listed at status -1 and the screen closes with
        // the timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(add.isFinishing());
        assertEquals("设备已添加，但连接超时！", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, MainActivity.deviceMap.get(CAM).getStatus());
    }

    @Test
    public void aKnownCameraIsReconnectedAndSetUpByItsOwnPosition() throws Exception {
        // Another camera is put online first so the list is not empty, then the known one is
        // placed at index 0 of both list and map.
        online("INEW-654321-OTHER");
        DeviceInfo known = new DeviceInfo(CAM, "admin", CAM + ".jpg", "", -1, null);
        MainActivity.deviceList.add(0, known);
        MainActivity.deviceMap.put(CAM, known);
        devices.camera(CAM).online = false;
        AddDeviceActivity add = open(CAM);
        add.findViewById(R.id.ensureBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Setup is started for the entry already in the list, at position 0, instead of a new one;
        // the list still holds two devices afterwards.
        ConfigInfro ci = (ConfigInfro) started(add, ConfigCamStepOneActivity.class).getSerializableExtra("configInfro");
        assertEquals(0, ci.position);
        assertEquals("G7A1", ci.dv_type); // a known camera without a model is set up as a G7A1
        assertEquals(2, MainActivity.deviceList.size());
    }

    /** The whole Wi-Fi setup: timeout, steps one to four, the camera joins the Wi-Fi it is sent. */
    @Test
    public void timeoutLeadsThroughWifiSetup() {
        devices.camera(CAM).online = false;
        // The model can follow the ID after a dash: "-K3A3" yields DeviceId CAM and dv_type
        // "K3A3".
        AddDeviceActivity add = open(CAM + "-K3A3");
        add.findViewById(R.id.ensureBtn).performClick();
        await(() -> MainActivity.deviceMap.containsKey(CAM));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        // Step one is the first screen started after the timeout, so it is taken from the queue
        // directly.
        Intent one = shadowOf(add).getNextStartedActivity();
        ConfigInfro ci = (ConfigInfro) one.getSerializableExtra("configInfro");
        assertEquals(CAM, ci.DeviceId);
        assertEquals("K3A3", ci.dv_type);
        ConfigCamStepOneActivity stepOne = Robolectric.buildActivity(ConfigCamStepOneActivity.class, one).setup().get();
        stepOne.findViewById(R.id.btn_next).performClick();

        ConfigCamStepTwoActivity stepTwo = Robolectric.buildActivity(ConfigCamStepTwoActivity.class,
                started(stepOne, ConfigCamStepTwoActivity.class)).setup().get();
        ((EditText) stepTwo.findViewById(R.id.wifiName_text)).setText("村委会WiFi");
        ((EditText) stepTwo.findViewById(R.id.wifiPwd_text)).setText("123");
        stepTwo.findViewById(R.id.btn_next).performClick();
        // A three-character password is refused with the too-short toast and no step three is
        // started; started drains the queue and returns null.
        assertEquals("密码长度过短", ShadowToast.getTextOfLatestToast());
        assertNull(started(stepTwo, ConfigCamStepThreeActivity.class));
        ((EditText) stepTwo.findViewById(R.id.wifiPwd_text)).setText("cun12345678");
        stepTwo.findViewById(R.id.btn_next).performClick();

        ConfigCamStepThreeActivity stepThree = Robolectric.buildActivity(ConfigCamStepThreeActivity.class,
                started(stepTwo, ConfigCamStepThreeActivity.class)).setup().get();
        stepThree.findViewById(R.id.btn_next).performClick();

        // the camera is reachable in its hotspot mode now
        devices.camera(CAM).online = true;
        ConfigCamStepFourActivity stepFour = Robolectric.buildActivity(ConfigCamStepFourActivity.class,
                started(stepThree, ConfigCamStepFourActivity.class)).setup().get();
        await(() -> "村委会WiFi".equals(devices.camera(CAM).settings.get("wifi_ssid")));
        assertEquals("cun12345678", devices.camera(CAM).settings.get("wifi_key"));
        // it announces itself on the LAN; the second login ends the setup
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return stepFour.isFinishing();
        });
        assertTrue(started(stepFour, MainActivity.class) != null);
    }
}
