package com.sytalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.db.dao.DeviceWarnDao;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.util.DateFormatUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrezo.CameraTest;
import com.talrezo.bean.DeviceInfo;
import com.talrezo.camera.utils.Manager;
import com.briretia.weichat.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The alarm list (me tab's alarm row): merge with the stored alarms, age rule, delete one, clear all. */
public class DeviceWarnTest extends CameraTest {
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    final long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void bindCamera() throws Exception {
        DeviceInfo info = new DeviceInfo(CAM, "admin", CAM + ".jpg", "门口", -1, null);
        MainActivity.deviceList.add(info);
        MainActivity.deviceMap.put(CAM, info);
        JSONObject monitor = new JSONObject();
        monitor.put("userId", USER_ID);
        monitor.put("deviceSerial", CAM);
        backend.table("monitors").add(monitor);
    }

    void onServer(long time, int type) {
        JSONObject warn = new JSONObject();
        warn.put("id", CAM);
        warn.put("time", time);
        warn.put("type", type);
        backend.table("deviceWarns").add(warn);
    }

    static DeviceWarn stored(long time) {
        DeviceWarn warn = new DeviceWarn();
        warn.setUserId(USER_ID);
        warn.setId(CAM);
        warn.setTime(time);
        warn.setType(1);
        DeviceWarnDao.getInstance().createDeviceWarn02(warn);
        return warn;
    }

    static List<DeviceWarn> inDb() {
        return DeviceWarnDao.getInstance().getAllDeviceWarns(USER_ID);
    }

    static DeviceWarnctivity open() {
        return Robolectric.buildActivity(DeviceWarnctivity.class).setup().get();
    }

    static ListAdapter adapter(DeviceWarnctivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView().getAdapter();
    }

    static long time(ListAdapter adapter, int row) {
        return ((DeviceWarn) adapter.getItem(row)).getTime();
    }

    static File clip(long time) throws Exception {
        File file = new File(Manager.Path_push, DateFormatUtil.getFormatDate(time) + ".mp4");
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheServersNewAlarmsAboveTheStoredOnesAndKeepsThem() {
        stored(now - 2 * HOUR);
        onServer(now - HOUR, 2);
        onServer(now - 30 * 60_000, 1);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 3);
        assertEquals(now - 30 * 60_000, time(adapter, 0));
        assertEquals(now - HOUR, time(adapter, 1));
        assertEquals(now - 2 * HOUR, time(adapter, 2));
        View row = adapter.getView(1, null, null);
        assertEquals("门口（SD卡异常信息）", ((TextView) row.findViewById(R.id.iv_device_name)).getText().toString());
        assertEquals("SD卡丢失或不可用", ((TextView) row.findViewById(R.id.tv_device_type)).getText().toString());
        assertEquals(3, inDb().size());
    }

    @Test
    public void asksOnlyForAlarmsAfterTheNewestStoredOneAndAPullAddsNoneTwice() {
        stored(now - 3 * HOUR);
        onServer(now - 3 * HOUR, 1);
        onServer(now - HOUR, 1);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2);
        PullToRefreshListView list = screen.findViewById(R.id.list);
        list.setRefreshing();
        await(() -> !list.isRefreshing());
        assertEquals(2, adapter.getCount());
        assertEquals(now - HOUR, time(adapter, 0));
        assertEquals(2, inDb().size());
    }

    @Test
    public void showsTwoWeeksOfAlarmsAndDropsOlderStoredOnes() {
        stored(now - 15 * DAY);
        stored(now - 13 * DAY);
        onServer(now - HOUR, 1);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2 && inDb().size() == 2);
        assertEquals(now - 13 * DAY, time(adapter, 1));
        assertEquals(now - 13 * DAY, inDb().get(1).getTime());
    }

    @Test
    public void showsNoDataWhenEveryAlarmIsOlderThanTwoWeeks() {
        onServer(now - 20 * DAY, 1);
        DeviceWarnctivity screen = open();
        await(() -> screen.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_title_right).getVisibility());
    }

    @Test
    public void deletesOneAlarmWithItsClip() throws Exception {
        stored(now - 2 * HOUR);
        stored(now - HOUR);
        File file = clip(now - HOUR);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2 && !((PullToRefreshListView) screen.findViewById(R.id.list)).isRefreshing());
        adapter.getView(0, null, null).findViewById(R.id.iv_warn_delete).performClick();
        confirm();
        assertEquals(1, adapter.getCount());
        assertEquals(now - 2 * HOUR, time(adapter, 0));
        assertEquals(1, inDb().size());
        assertEquals(now - 2 * HOUR, inDb().get(0).getTime());
        assertFalse(file.exists());
    }

    @Test
    public void clearsAllAndLaterAsksOnlyForNewerAlarms() throws Exception {
        stored(now - 2 * HOUR);
        onServer(now - HOUR, 1);
        File file = clip(now - 2 * HOUR);
        DeviceWarnctivity screen = open();
        ListAdapter adapter = adapter(screen);
        await(() -> adapter.getCount() == 2);
        screen.findViewById(R.id.tv_title_right).performClick();
        confirm();
        assertEquals(0, adapter.getCount());
        assertEquals(0, inDb().size());
        await(() -> !file.exists());
        long cleared = Long.parseLong(new CommonSp(screen, "deleteWarnTime").getValue("time", "0"));
        assertTrue(cleared >= now);
        // the alarms before the clear are not fetched again; a newer one is
        onServer(cleared + 1000, 1);
        ListAdapter again = adapter(open());
        await(() -> again.getCount() == 1);
        assertEquals(cleared + 1000, time(again, 0));
    }
}
