/*
 * Tests the camera settings screen for one camera at position 0 whose status is already 3. open
 * builds the state the screen reads: the DeviceInfo in MainActivity's static list and map, a bare
 * Device row, and a monitors row in the backend whose userId decides whether the camera is bound
 * to this user. It then starts the screen for position 0 and lets 300 ms of main-looper time pass
 * so its first loads finish. The push switch is checked in three places: the backend's monitor
 * row, the stored Device flag and NoticeUtil's subscriptions.
 */
package com.sytalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.suke.widget.SwitchButton;
import com.talrezo.CameraTest;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.utils.NoticeUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The INEW camera settings screen, opened by the device list's settings button. */
public class DeviceSettingActivityTest extends CameraTest {
    private DeviceInfo info;
    /**
     * The backend's monitors row for this camera, kept so the tests can poll the subscribe field
     * that the switch sets on it.
     */
    private JSONObject monitor;

    private DeviceSettingActivity open(boolean owner, boolean bound) throws Exception {
        info = new DeviceInfo(CAM, "admin", CAM + ".jpg", "门口", -1, null);
        info.setIfOwner(owner);
        info.setStatus(3);
        MainActivity.deviceList.add(info);
        MainActivity.deviceMap.put(CAM, info);
        Device device = new Device();
        device.setUserId(USER_ID);
        device.setDeviceSerial(CAM);
        DeviceDao.getInstance().createDevice(device);
        monitor = new JSONObject();
        // When not bound, the row names another user id, so this user has no binding and the
        // switch is refused with a toast.
        monitor.put("userId", bound ? USER_ID : "10086002");
        monitor.put("deviceSerial", CAM);
        backend.table("monitors").add(monitor);
        Intent intent = new Intent(main, DeviceSettingActivity.class).putExtra("position", 0).putExtra("encryptCardable", false);
        DeviceSettingActivity screen = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        // idleFor advances the main looper's clock by 300 ms, which runs delayed posts due in that
        // span as well as queued ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return screen;
    }

    private static boolean pushOn() {
        // Reads the push flag from the first stored Device row for this camera.
        return DeviceDao.getInstance().getDevicesByDeviceSerial(USER_ID, CAM).get(0).isIfPush();
    }

    @Test
    public void showsTheCameraAndSwitchesItsAlarmPush() throws Exception {
        DeviceSettingActivity screen = open(true, true);
        assertEquals(CAM, ((TextView) screen.findViewById(R.id.cameraID)).getText().toString());
        assertEquals("门口", ((TextView) screen.findViewById(R.id.cameraName)).getText().toString());
        // The owner sees the password row; a watcher does not, as the last test checks.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_device_pwd).getVisibility());
        SwitchButton push = screen.findViewById(R.id.mSbSupport);
        assertFalse(push.isChecked());
        push.performClick();
        // The switch starts off. After a click the test waits until the backend row has subscribe
        // true, and only then reads the stored flag and both subscriptions.
        await(() -> monitor.getBooleanValue("subscribe"));
        assertTrue(pushOn());
        assertTrue(NoticeUtil.getInstance(screen, CAM).checkSubscribe(CAM));
        // the home tab keeps the subscriptions through the phone's device
        assertTrue(NoticeUtil.getInstance(screen, NoticeUtil.gDID).checkSubscribe(CAM));
        // A second click reverses all three: the backend field, the stored flag and the
        // phone-device subscription.
        push.performClick();
        await(() -> !monitor.getBooleanValue("subscribe"));
        assertFalse(pushOn());
        assertFalse(NoticeUtil.getInstance(screen, NoticeUtil.gDID).checkSubscribe(CAM));
    }

    @Test
    public void opensItsRowsAndRebindsAfterAnEdit() throws Exception {
        DeviceSettingActivity screen = open(true, true);
        screen.findViewById(R.id.rl_device_subscriber).performClick();
        // getNextStartedActivity takes the recorded intent off the list, so each row's start is
        // read once, right after its click.
        Intent subscribers = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactSubscriberActivity.class.getName(), subscribers.getComponent().getClassName());
        assertEquals(0, subscribers.getIntExtra("position", -1));
        screen.findViewById(R.id.rl_device_loginpwd).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceEditActivity.class.getName(), edit.getComponent().getClassName());
        info.setDeviceName("后院");
        // The name is changed directly on the shared DeviceInfo and announced by event, the way
        // the edit screen announces it; after 300 ms the settings screen shows the new name.
        EventBus.getDefault().post(new DeviceInfoChangeEvent(CAM));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("后院", ((TextView) screen.findViewById(R.id.cameraName)).getText().toString());
    }

    @Test
    public void hidesTheOwnersRowsFromAWatcherAndShowsTheServersRefusal() throws Exception {
        DeviceSettingActivity screen = open(false, false);
        // A non-owner sees none of the owner-only rows.
        for (int row : new int[]{R.id.rl_device_subscriber, R.id.rl_device_pwd, R.id.rl_device_detection,
                R.id.rl_device_storage, R.id.rl_device_version_upgrade}) {
            assertEquals(View.GONE, screen.findViewById(row).getVisibility());
        }
        ((SwitchButton) screen.findViewById(R.id.mSbSupport)).performClick();
        await(() -> "设备未绑定".equals(ShadowToast.getTextOfLatestToast()));
    }
}
