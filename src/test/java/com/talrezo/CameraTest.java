/*
 * Gives every camera test a running DeviceServer, with the NetCore host and port preferences aimed
 * at it on 127.0.0.1. It also starts a MainActivity whose static deviceList and deviceMap begin
 * empty. Those collections are static, so they are cleared before each test, and every camera in
 * them is closed after it, before the server stops. online adds a camera to both, attaches it to
 * main's status handler, sends command 1 and waits for status 3.
 */
package com.talrezo;

import com.briretia.weichat.AppTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.PreferenceUtils;
import com.ndk.api.NetCore;
import com.talrezo.bean.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import device.DeviceServer;

/**
 * Base of the INEW camera tests: the device stand-in up with the settings pointed at it, and
 * MainActivity running (it holds the device list and the status handler).
 */
public abstract class CameraTest extends AppTest {
    protected static final String CAM = "INEW-123456-ABCDE";
    protected DeviceServer devices;
    protected MainActivity main;

    @Before
    public void startDevices() throws Exception {
        devices = DeviceServer.start();
        PreferenceUtils.putString(MyApplication.getContext(), NetCore.KEY_HOST, "127.0.0.1");
        PreferenceUtils.putString(MyApplication.getContext(), NetCore.KEY_PORT, String.valueOf(devices.port()));
        // Cleared before MainActivity starts, so no camera from an earlier test is picked up.
        MainActivity.deviceList.clear();
        MainActivity.deviceMap.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the signed-in user's record lands before the screens under test ask for it
        await(() -> main.coreManager.getSelf().getNickName() != null);
    }

    @After
    public void stopDevices() {
        for (DeviceInfo info : MainActivity.deviceList) {
            info.apWill = false;
            // Every listed camera is closed before the server stops.
            info.close();
        }
        devices.stop();
    }

    /** A camera of the user's list, connected and logged in. */
    protected DeviceInfo online(String id) throws Exception {
        devices.camera(id);
        DeviceInfo info = new DeviceInfo(id, "admin", id + ".jpg", "门口", -1, null);
        MainActivity.deviceList.add(info);
        MainActivity.deviceMap.put(id, info);
        info.setHandlerActivity(main.statushandler);
        Thread.sleep(100); // its command thread starts waiting
        info.setCmd(1);
        await(() -> info.getStatus() == 3);
        return info;
    }
}
