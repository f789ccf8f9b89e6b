/*
 * Robolectric tests that build MainActivity against the backend inherited from AppTest and check
 * what it does on start: the tab bar and the fragment each tab shows, loading the signed-in user,
 * the update dialog for a newer androidVersion in the backend config and none for an equal one,
 * and the camera strip rebuilt from devices stored in DeviceDao. Each test builds its own activity
 * with setup() and waits with await for asynchronous work before asserting.
 * MainActivity.deviceList and deviceMap are static, so they outlive the activity and the camera
 * test empties them itself when it ends.
 */
package com.briretia.weichat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.AppTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.fragment.MessageFragment;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.view.UpdateDialog;
import com.ndk.api.NetCore;
import com.talrezo.activity.DeviceInfoListctivity;
import com.talrezo.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import device.DeviceServer;

import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    @Test
    public void startsWithItsTabsAndLoadsTheSignedInUser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getTabCount());
        // Tab 1 is checked by its label text, so a change to that tab's string breaks this
        // assertion.
        assertEquals("站点", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(2).select();
        // Selecting a tab leaves the fragment change queued on the main looper; idling it runs
        // that work so isVisible reflects the newly selected tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MessageFragment && f.isVisible()));

        // The user record is loaded asynchronously, so the test waits until UserDao holds USER_ID
        // before reading the nickname through CoreManager.requireSelf.
        await(() -> UserDao.getInstance().getUserByUserId(USER_ID) != null);
        assertEquals("王村民", CoreManager.requireSelf(activity).getNickName());
    }

    @Test
    public void offersANewerVersionAndDownloadsIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is put on the shadow ConnectivityManager before the activity
        // is built, so any connectivity check made during startup sees a connected active network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the version check answers, so the shown dialogs are polled
        // until one of them is an UpdateDialog.
        await(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复了已知问题。", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());

        dialog.findViewById(R.id.enter_tv).performClick();
        // The install Intent is started only later, so the test waits with
        // peekNextStartedActivity, which leaves the Intent queued for getNextStartedActivity to
        // take.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This is the standard MIME type for an Android package, so the Intent asks the system to
        // install the downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("briretia.apk"));
    }

    @Test
    public void offersAVersionWithATwoDigitMinorNumber() {
        backend.object("config").put("androidVersion", "6100"); // 6.10.0, newer than 6.8.7
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> updateDialog() != null);
        assertTrue(updateDialog().isShowing());
    }

    @Test
    public void saysNothingWhenTheVersionIsTheSame() throws Exception {
        backend.object("config").put("androidVersion", "687");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> UserDao.getInstance().getUserByUserId(USER_ID) != null);
        // Nothing is awaited that would show a dialog, so the test waits for the user load as a
        // sign that startup ran, then sleeps 200 ms and drains the main looper so that a late
        // dialog would already be shown before the null check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }

    @Test
    public void theSavedCamerasComeBackOnTheStripAndTheListPinnedFirstAndStayStored() throws Exception {
        // DeviceServer answers for the cameras on its own port, stored under NetCore.KEY_PORT
        // before the activity exists; only INEW-123456-ABCDE is registered with it, while
        // C90843484 exists only in DeviceDao.
        DeviceServer devices = DeviceServer.start();
        PreferenceUtils.putString(MyApplication.getContext(), NetCore.KEY_PORT, String.valueOf(devices.port()));
        devices.camera("INEW-123456-ABCDE");
        for (String serial : new String[]{"INEW-123456-ABCDE", "C90843484"}) { // saved by an earlier run
            Device device = new Device();
            device.setUserId(USER_ID);
            device.setDeviceSerial(serial);
            device.setDeviceName(serial);
            DeviceDao.getInstance().createDevice(device);
        }
        // The preference key is USER_ID followed by topdevice, and its value is the serial pinned
        // first.
        PreferenceUtils.putString(MyApplication.getContext(), USER_ID + "topdevice", "INEW-123456-ABCDE");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // The strip's ViewPager is the first child of banner_devices.
            ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner_devices)).getChildAt(0);
            // Polls until the pager has both pages, the first deviceList entry reports status 3
            // and C90843484 is in ezDeviceMap.
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the strip is built from a delayed post
                return pages.getChildCount() == 2
                        && MainActivity.deviceList.get(0).getStatus() == 3 && MainActivity.ezDeviceMap.containsKey("C90843484");
            });
            assertEquals("INEW-123456-ABCDE", ((TextView) pages.getChildAt(0).findViewById(R.id.iv_device_name)).getText().toString());
            assertEquals("C90843484", ((TextView) pages.getChildAt(1).findViewById(R.id.iv_device_name)).getText().toString());
            // The list screen is built from the Intent MainActivity started; both its list and
            // DeviceDao must still hold two devices, so opening it may neither drop nor duplicate
            // a stored camera.
            activity.findViewById(R.id.rl_video_device_more).performClick();
            DeviceInfoListctivity list = Robolectric.buildActivity(DeviceInfoListctivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
            assertEquals(2, DeviceDao.getInstance().getAllDevices(USER_ID).size());
        } finally {
            // Each DeviceInfo gets apWill false before close, then both static collections are
            // cleared and the server stopped, so later tests start with no cameras.
            for (DeviceInfo info : MainActivity.deviceList) {
                info.apWill = false;
                info.close();
            }
            MainActivity.deviceList.clear();
            MainActivity.deviceMap.clear();
            devices.stop();
        }
    }

    /**
     * Returns the first shown dialog that is an UpdateDialog, or null when none was shown.
     */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog) {
                return dialog;
            }
        }
        return null;
    }
}
