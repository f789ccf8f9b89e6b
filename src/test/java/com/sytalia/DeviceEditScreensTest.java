/*
 * Tests the camera edit and camera password screens, each started the way the settings row starts
 * it and rebuilt from the intent recorded on main. Setup puts one camera with password admin into
 * MainActivity's static list and map and into the device database. It also registers the test on
 * the default EventBus, so every DeviceInfoChangeEvent a save posts is recorded by camera id. Each
 * test checks that three copies stay in step: the in-memory DeviceInfo, the stored Device row and
 * the event list. The registration is undone after every test, so no earlier test instance keeps
 * receiving events.
 */
package com.sytalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.talrezo.CameraTest;
import com.talrezo.bean.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The camera settings' sub-screens: name and login password, the camera's password. */
public class DeviceEditScreensTest extends CameraTest {
    /**
     * Ids of the cameras whose change event arrived, in order; a refused or failed save must leave
     * it empty.
     */
    private final List<String> changed = new ArrayList<>();
    private DeviceInfo info;

    @Subscribe
    public void on(DeviceInfoChangeEvent event) {
        changed.add(event.getDeviceId());
    }

    @Before
    public void camera() throws Exception {
        // This camera is position 0 in the static list, because CameraTest clears the list before
        // each test, and the screens are started with that position.
        info = new DeviceInfo(CAM, "admin", CAM + ".jpg", "门口", -1, null);
        MainActivity.deviceList.add(info);
        MainActivity.deviceMap.put(CAM, info);
        Device device = new Device();
        device.setUserId(USER_ID);
        device.setDeviceSerial(CAM);
        device.setDeviceName("门口");
        device.setPwd("admin");
        DeviceDao.getInstance().createDevice(device);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** The screen as the settings row starts it: start(the settings screen, position). */
    <T extends Activity> T started(Class<T> type) {
        // Checks the target of the intent started from main before building that screen from it,
        // so a start method aimed at the wrong screen fails here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static Device stored() {
        // Takes the first stored row for this user and camera; setup creates exactly one.
        return DeviceDao.getInstance().getDevicesByDeviceSerial(USER_ID, CAM).get(0);
    }

    @Test
    public void editsTheNameAndLoginPassword() {
        DeviceEditActivity.start(main, 0);
        DeviceEditActivity screen = started(DeviceEditActivity.class);
        assertEquals("门口", ((EditText) screen.findViewById(R.id.et_device_name)).getText().toString());
        // An empty password is refused before anything is saved: the toast shows and the in-memory
        // password stays admin.
        type(screen, R.id.et_device_pwd, "");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("admin", info.getDevicePass());
        type(screen, R.id.et_device_name, "后院");
        type(screen, R.id.et_device_pwd, "secret1");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("后院", info.getDeviceName());
        assertEquals("secret1", info.getDevicePass());
        assertEquals("后院", stored().getDeviceName());
        assertEquals("secret1", stored().getPwd());
        // Exactly one event, for this camera, from the successful save; the refused save posted
        // none.
        assertEquals(List.of(CAM), changed);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changesTheCamerasPasswordWhenTheOldOneIsRight() {
        // The password change talks to the camera, so the camera is registered on the device
        // server and connected first.
        devices.camera(CAM);
        info.setHandlerActivity(main.statushandler);
        int[] polls = {0};
        // polls is a one-element array so the lambda can count its own calls. On polls 0, 50, 100
        // and so on, while status is not 3, the connect command is sent again, and the wait ends
        // once the camera reports status 3.
        await(() -> {
            if (polls[0]++ % 50 == 0 && info.getStatus() != 3) {
                info.setCmd(1);
            }
            return info.getStatus() == 3;
        });
        DevicePwdActivity.start(main, 0);
        DevicePwdActivity screen = started(DevicePwdActivity.class);
        // The old password is checked against admin first, and a wrong one ends in a toast.
        type(screen, R.id.et_old_pwd, "wrong");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_old_pwd, "admin");
        type(screen, R.id.et_new_pwd, "secret2");
        type(screen, R.id.et_confirm_pwd, "secret3");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_confirm_pwd, "secret2");
        screen.findViewById(R.id.btn_save).performClick();
        // The camera takes the new password asynchronously, so the wait ends only when the screen
        // is finishing and the camera holds secret2. After that the DeviceInfo and the stored row
        // must match it.
        await(() -> screen.isFinishing() && "secret2".equals(devices.camera(CAM).password));
        assertEquals("secret2", info.getDevicePass());
        assertEquals("secret2", stored().getPwd());
        assertEquals(List.of(CAM), changed);
    }

    @Test
    public void saysSoWhenTheCameraIsNotConnected() {
        // No devices.camera call and no connect here, so the save reaches no camera: the toast
        // appears, the password stays admin and no event is posted.
        DevicePwdActivity.start(main, 0);
        DevicePwdActivity screen = started(DevicePwdActivity.class);
        type(screen, R.id.et_old_pwd, "admin");
        type(screen, R.id.et_new_pwd, "secret2");
        type(screen, R.id.et_confirm_pwd, "secret2");
        screen.findViewById(R.id.btn_save).performClick();
        await(() -> "设备连接异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("admin", info.getDevicePass());
        assertTrue(changed.isEmpty());
    }
}
