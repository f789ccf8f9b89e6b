/*
 * Drives the device list screen with Robolectric against the backend tables and device set that
 * the CameraTest base provides. The first test seeds an owned camera and a shared, offline,
 * unnamed one, then pins, deletes and adds cameras by scanned code. After each step it checks the
 * rows, MainActivity's static deviceList and deviceMap, the stored preference and the "monitors"
 * table. The second test puts an EZ device straight into MainActivity's static collections before
 * the screen is built, so its row is drawn with no cloud record for it.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.PreferenceUtils;
import com.example.qrcode.ScannerToDeviceInfoActivity;
import com.talrezo.CameraTest;
import com.talrezo.bean.DeviceInfo;
import com.ys7.SeriesNumSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** "My video services": the user's cameras as cards; pin to top, delete, add by a scanned code. */
public class DeviceListTest extends CameraTest {

    /**
     * Asks the adapter for a fresh row view with nothing to recycle, so no measure or layout of
     * the ListView is needed and the row always reflects the adapter's current data; that is why
     * every step calls this again instead of keeping an earlier row.
     */
    private View row(DeviceInfoListctivity list, int position) {
        ListView view = list.findViewById(R.id.list);
        return view.getAdapter().getView(position, null, view);
    }

    @Test
    public void listPinDeleteAndScan() throws Exception {
        // Records this user as CAM's owner, which makes CAM's later delete an owner's delete; the
        // last delete step checks that no "monitors" row for CAM is left.
        backend.table("monitors").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"userId\":\"" + USER_ID + "\",\"deviceSerial\":\"" + CAM + "\",\"owner\":true}"));
        DeviceInfo mine = online(CAM);
        mine.setIfOwner(true);
        DeviceInfo shared = online("INEW-100200-SHARE");
        // With an empty name the row falls back to the serial, as row 1's name assertion below
        // expects.
        shared.deviceName = "";
        devices.camera("INEW-100200-SHARE").online = false;

        DeviceInfoListctivity list = Robolectric.buildActivity(DeviceInfoListctivity.class).setup().get();
        // Building the screen must set MyApplication's flag that the list screen exists.
        assertTrue(MyApplication.getExistDeviceInfoListctivity());
        // The bottom bar turns visible only after asynchronous work, so this waits rather than
        // asserting at once.
        await(() -> list.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE); // platform services
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("门口", ((TextView) row(list, 0).findViewById(R.id.iv_device_name)).getText().toString());
        assertEquals("在线", ((TextView) row(list, 0).findViewById(R.id.stateTxt)).getText().toString());
        assertEquals("INEW-100200-SHARE", ((TextView) row(list, 1).findViewById(R.id.iv_device_name)).getText().toString());

        // pin the second to the top
        row(list, 1).findViewById(R.id.iv_top).performClick();
        // Pinning moves the device to index 0 of the static list and stores its serial under a key
        // prefixed by USER_ID, so the pin is kept per user.
        assertEquals("INEW-100200-SHARE", MainActivity.deviceList.get(0).getDeviceId());
        assertEquals("INEW-100200-SHARE", PreferenceUtils.getString(list, USER_ID + "topdevice", ""));

        // delete the watched one: only this user's watch goes
        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Deletion finishes asynchronously; the serial leaving deviceMap is the sign it is done.
        await(() -> !MainActivity.deviceMap.containsKey("INEW-100200-SHARE"));
        assertEquals(1, MainActivity.deviceList.size());
        // One "monitors" row for the shared serial is still there, so only this user's own watch
        // was removed.
        assertEquals(1, backend.table("monitors").stream()
                .filter(o -> "INEW-100200-SHARE".equals(((com.alibaba.fastjson.JSONObject) o).getString("deviceSerial"))).count());

        // delete the owned one: every binding of it goes, its session closes
        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        await(() -> MainActivity.deviceList.isEmpty());
        // The empty-list text shows once no devices remain.
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_tv).getVisibility());
        assertFalse(backend.table("monitors").stream()
                .anyMatch(o -> CAM.equals(((com.alibaba.fastjson.JSONObject) o).getString("deviceSerial"))));

        // add by scanning an INEW code
        list.findViewById(R.id.iv_title_right).performClick();
        Intent scan = AddDeviceTest.started(list, ScannerToDeviceInfoActivity.class);
        // The scan result comes back as an activity result whose "result_content" holds the code;
        // an INEW code leads to AddDeviceActivity with the same code under "result".
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_content", "INEW-777777-NEWCM"));
        Intent add = AddDeviceTest.started(list, AddDeviceActivity.class);
        assertEquals("INEW-777777-NEWCM", add.getStringExtra("result"));

        // an EZ camera bound from the empty list is a row once its search comes back
        list.findViewById(R.id.iv_title_right).performClick();
        scan = AddDeviceTest.started(list, ScannerToDeviceInfoActivity.class);
        // A ys7.com code opens the serial search only after an asynchronous step, hence the wait
        // for any started activity before taking it.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_content", "ys7.com C90843486 MNOPQR CS-C6CN"));
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The search returns OK with no data; the list then becomes visible again and its first
        // item has the serial taken from the scanned code, C90843486.
        shadowOf(list).receiveResult(AddDeviceTest.started(list, SeriesNumSearchActivity.class), Activity.RESULT_OK, null);
        await(() -> list.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.null_tv).getVisibility());
        assertEquals("C90843486", ((DeviceInfo) ((ListView) list.findViewById(R.id.list)).getAdapter().getItem(0)).getDeviceId());
    }

    @Test
    public void anEzCameraWhoseCloudRecordHasNotComeShowsItsNameAndSettings() throws Exception {
        DeviceInfo ez = new DeviceInfo("D20871234", "admin", "D20871234.jpg", "客厅", -1, null);
        // Removing any ezDeviceMap entry for this serial ensures the row is drawn with no cloud
        // record.
        MainActivity.ezDeviceMap.remove(ez.deviceId);
        // Added to both static collections before the activity is built, so its first adapter
        // already holds the device.
        MainActivity.deviceList.add(ez);
        MainActivity.deviceMap.put(ez.deviceId, ez);
        DeviceInfoListctivity list = Robolectric.buildActivity(DeviceInfoListctivity.class).setup().get();
        View row = row(list, 0);
        assertEquals("客厅", ((TextView) row.findViewById(R.id.iv_device_name)).getText().toString());
        // The settings button must open the EZ settings screen even without a cloud record.
        row.findViewById(R.id.img_setBtn).performClick();
        assertEquals(com.ys7.EZDeviceSettingActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
