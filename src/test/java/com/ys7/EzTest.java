/*
 * Fills the app's static device list with the two EZ serials before each test and empties it
 * after, so no test sees another's devices. Subclasses also get a short wait for replies that
 * change nothing visible and a lookup of a device's row in the backend's ezDevices table.
 */
package com.ys7;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.ui.MainActivity;
import com.talrezo.bean.DeviceInfo;

import org.junit.After;
import org.junit.Before;


/**
 * Base of the EZ camera tests: the user's device list holding the seed's EZ cameras, the open API
 * stand-in reached through the settings AppTest makes.
 */
public abstract class EzTest extends AppTest {
    protected static final String CAM = "C90843484";
    protected static final String NVR = "E51234567";

    @Before
    public void ezDevices() throws Exception {
        MainActivity.deviceList.clear();
        for (String serial : new String[]{CAM, NVR}) {
            DeviceInfo info = new DeviceInfo();
            info.setDeviceId(serial);
            MainActivity.deviceList.add(info);
        }
    }

    @After
    public void dropEzDevices() {
        MainActivity.deviceList.clear();
    }

    /** Lets a reply that changes nothing seen land. */
    protected static void settle() {
        // The deadline is wall-clock time, 300 ms from the call, for replies that leave nothing to
        // poll for.
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The open API stand-in's record of a device. */
    protected JSONObject ezDevice(String serial) {
        for (Object o : backend.table("ezDevices")) {
            if (((JSONObject) o).getString("deviceSerial").equals(serial)) {
                return (JSONObject) o;
            }
        }
        // An unknown serial fails the test with the serial as its message instead of returning
        // null.
        throw new AssertionError(serial);
    }
}
