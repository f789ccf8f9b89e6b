/*
 * Drives the fourth Wi-Fi setup screen against the test camera in two failure cases. In the first,
 * the camera rejects the default password, the screen's dialog asks for it, and the retyped one is
 * used and stored. In the second, the camera is offline, and the main looper's clock is moved past
 * the hint and its countdown until the screen returns to step two. Both tests share stepFour,
 * which needs the device in MainActivity's list and map before the screen is built.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.talrezo.CameraTest;
import com.talrezo.bean.ConfigInfro;
import com.talrezo.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Step four of the Wi-Fi setup when the camera refuses the password or never answers. */
public class WifiSetupTest extends CameraTest {

    /**
     * Registers the camera with password "admin" in both MainActivity.deviceList and deviceMap,
     * because the screen finds it there by position 0 and by id. It then starts step four with a
     * set-AP request through setup(), so the screen is created, started and resumed before the
     * tests act on it.
     */
    private ConfigCamStepFourActivity stepFour() throws Exception {
        DeviceInfo info = new DeviceInfo(CAM, "admin", CAM + ".jpg", "", -1, null);
        MainActivity.deviceList.add(info);
        MainActivity.deviceMap.put(CAM, info);
        ConfigInfro ci = new ConfigInfro();
        ci.DeviceId = CAM;
        ci.position = 0;
        ci.wifiName = "home";
        // An empty password makes this an open network, which the first test checks as an empty
        // wifi_key.
        ci.wifiPassWord = "";
        ci.nextAction = ConfigInfro.Action_SetAP;
        return Robolectric.buildActivity(ConfigCamStepFourActivity.class, new Intent().putExtra("configInfro", ci)).setup().get();
    }

    @Test
    public void aWrongPasswordIsAskedForAgain() throws Exception {
        // The camera's password differs from "admin" in the DeviceInfo, so the first login fails
        // and the dialog must appear.
        devices.camera(CAM).password = "cam2024";
        stepFour();
        // Waits for the dialog that has the password field, not merely any dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_password) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("cam2024");
        dialog.findViewById(R.id.button).performClick();
        // logged in with it: the open Wi-Fi (no key) is sent
        await(() -> "home".equals(devices.camera(CAM).settings.get("wifi_ssid")));
        assertEquals("", devices.camera(CAM).settings.get("wifi_key"));
        // The accepted password ends up on the shared DeviceInfo, so later screens log in with it.
        assertEquals("cam2024", MainActivity.deviceMap.get(CAM).getDevicePass());
    }

    @Test
    public void noAnswerGoesBackToStepTwo() throws Exception {
        // An offline camera never answers, so only the timers decide what the screen does.
        devices.camera(CAM).online = false;
        ConfigCamStepFourActivity four = stepFour();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(73)); // the hint shows at 72 s and closes itself at 75 s
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "请确认WiFi信号强，且密码正确"
        assertFalse(four.isFinishing()); // the overall timeout leaves the hint to the countdown
        // Four more seconds takes the clock from 73 s to 77 s, past the 75 s at which the hint
        // closes and step two is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent back = AddDeviceTest.started(four, ConfigCamStepTwoActivity.class);
        // Step two gets the same ConfigInfro back, so the user does not have to enter the camera
        // again.
        assertEquals(CAM, ((ConfigInfro) back.getSerializableExtra("configInfro")).DeviceId);
    }
}
