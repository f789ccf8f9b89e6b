/*
 * Drives DeviceInfo sessions against the device server from CameraTest and checks them two ways:
 * by polling fields such as status, index and the parsed version, and by collecting EventBus
 * events through the three subscriber methods. Each subscriber turns its event into a short
 * string, so tests wait on exact text with contains. Tests that watch events register on the
 * shared default bus before they trigger anything and unregister afterwards. online2 builds the
 * DeviceInfo itself and sends the connect command without waiting on its outcome, so the failure
 * tests can then poll for the status each failure leaves.
 */
package com.talrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briretia.weichat.ui.MainActivity;
import com.talrezo.bean.AddDeviceActivityEvent;
import com.talrezo.bean.DeviceDetectionActivityEvent;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.bean.DeviceInfoSytaliaEvent;
import com.talrezo.utils.Commond;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The background device session: connect, log in, keep status, route replies as events. */
public class DeviceSessionTest extends CameraTest {
    /**
     * Every event received is kept as text, e.g. "list -6", and nothing is removed; JUnit makes a
     * new instance per test, so each test starts empty.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(DeviceInfoSytaliaEvent e) {
        events.add("list " + e.getCode());
    }

    @Subscribe
    public void on(AddDeviceActivityEvent e) {
        events.add("add " + e.getCode());
    }

    @Subscribe
    public void on(DeviceDetectionActivityEvent e) {
        // When the message carries no obj it prints as "null", which is why the close test waits
        // for "detect 3 null".
        events.add("detect " + e.getMsg().what + " " + e.getMsg().obj);
    }

    @Test
    public void connectsLogsInAndReadsTheCamera() throws Exception {
        // Registered before the device goes online so the first list and add events are not
        // missed.
        EventBus.getDefault().register(this);
        try {
            // Set before the login so the sysinfo reply carries it; it comes back byte for byte as
            // the capability string.
            devices.camera(CAM).hwver = "110110101";
            DeviceInfo info = online(CAM);
            await(() -> events.contains("list -6") && events.contains("add -6"));
            // sysinfo: version 2.0.3.10 and the capability string
            await(() -> info.getType_Major() == 2);
            assertEquals("110110101", new String(info.getCapability_Hardware()));
            assertEquals(10, info.getVersion_Software());
            // the alarm token the backend made was handed to the camera
            await(() -> !backend.table("alarmTokens").isEmpty());
            String token = backend.table("alarmTokens").getJSONObject(0).getString("token");
            // Matched as one exact command string, so the token must be the one the backend
            // stored.
            await(() -> devices.camera(CAM).received.contains("774 alarmtoken -act set -token " + token));
            // a motion-detection reply reaches the detection screen's event with its text
            com.utils.CmdUtil.CMD_Get_MotionDetect_Info(info.getIndex());
            await(() -> events.stream().anyMatch(e -> e.toString().startsWith("detect 578 var m1_enable=\"0\"")));
        } finally {
            // Unregistering in finally keeps a failed run from leaving this instance subscribed to
            // the default bus.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void wrongPasswordBusyAndOffline() throws Exception {
        // With the camera's password changed the login fails, and the session settles at status 2.
        devices.camera(CAM).password = "secret";
        DeviceInfo info = online2(CAM);
        await(() -> info.getStatus() == 2);

        // A busy camera ends at status 5.
        devices.camera("INEW-222222-BUSYY").busy = true;
        DeviceInfo busy = online2("INEW-222222-BUSYY");
        await(() -> busy.getStatus() == 5);

        devices.camera("INEW-333333-OFFLN").online = false;
        DeviceInfo off = online2("INEW-333333-OFFLN");
        // An offline camera sends nothing to wait for, so a fixed pause is followed by a check
        // that both status and index are still -1.
        Thread.sleep(300);
        assertEquals(-1, off.getStatus());
        assertEquals(-1, off.getIndex());
    }

    @Test
    public void deviceSideCloseGoesOfflineAndReconnects() throws Exception {
        DeviceInfo info = online(CAM);
        // Kept so the reconnect can be shown to have opened a new session with a different index.
        int first = info.getIndex();
        EventBus.getDefault().register(this);
        Thread.sleep(200); // the login reply ends sending its queries (a send that fails closes the session on this side)
        devices.stop();
        // 61440: disconnect, status -1, and 3 routed to the open screens and the lists
        await(() -> info.getStatus() == -1 && events.contains("detect 3 null"));
        // Unregistered before the restart, so only the disconnect's events are recorded; the list
        // screen gets its -6 too.
        EventBus.getDefault().unregister(this);
        assertTrue(events.contains("list -6"));
        // The restarted server may listen on another port, so the camera is registered again and
        // the port preference is rewritten before the app retries.
        devices = device.DeviceServer.start();
        devices.camera(CAM);
        com.briretia.weichat.util.PreferenceUtils.putString(com.briretia.weichat.MyApplication.getContext(),
                com.ndk.api.NetCore.KEY_PORT, String.valueOf(devices.port()));
        await(() -> info.getStatus() == 3);
        assertTrue(info.getIndex() != first);
    }

    @Test
    public void aDisconnectAskedForWhileAConnectRunsIsCarriedOut() throws Exception {
        DeviceInfo info = online(CAM);
        // a screen asks to connect again; while that command still runs, the app's background
        // timer asks for the disconnect
        info.setHandlerActivity(new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
                if (msg.what == -6) {
                    info.apWill = false;
                    info.setCmd(2);
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        });
        // A second connect on a device already online; the test passes only if the disconnect
        // asked for meanwhile still brings status and index to -1.
        info.setCmd(1);
        await(() -> info.getStatus() == -1 && info.getIndex() == -1);
    }

    @Test
    public void repliesParseInOrderOfTheirQuotedValues() {
        // With a count, the quoted values come back as a list in the order they appear: check,
        // then level. Without one, the result is an object keyed by variable name, and JSON text
        // is parsed as JSON.
        ArrayList<String> login = Commond.GET_CMD_RESULT("var check=\"0\";var level=\"255\";", 31);
        assertEquals("0", login.get(0));
        assertEquals("255", login.get(1));
        assertEquals("1", Commond.GET_CMD_RESULT("var m1_enable=\"1\";var m1_s=\"80\";").optString("m1_enable"));
        assertEquals(2, Commond.GET_CMD_RESULT("{\"time\":{\"alldayenabled\":0},\"n\":2}").optInt("n"));
    }

    private DeviceInfo online2(String id) throws Exception {
        DeviceInfo info = new DeviceInfo(id, "admin", id + ".jpg", "", -1, null);
        info.apWill = false;
        MainActivity.deviceList.add(info);
        // Status replies go to the main screen's handler, as for devices listed there.
        info.setHandlerActivity(main.statushandler);
        Thread.sleep(100);
        info.setCmd(1);
        return info;
    }
}
