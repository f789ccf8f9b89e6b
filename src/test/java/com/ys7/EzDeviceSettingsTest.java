/*
 * Covers the EZ camera's recording-mode and firmware-upgrade screens, each opened with an explicit
 * component and a device position, as the settings hub does. The recording screen's two switches
 * are exclusive, and each click is checked in fulldayRecord in the camera's record. The upgrade
 * screen compares the current and the latest version; it offers the button only when a newer one
 * exists, and it finishes only when the command succeeds.
 */
package com.ys7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.talrezo.view.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The recording mode and firmware upgrade screens of an EZ camera, as the settings hub opens them. */
public class EzDeviceSettingsTest extends EzTest {
    /**
     * Names the component in the app's package, so the intent matches what the settings hub
     * starts.
     */
    private Intent at(Class<?> screen, int position) {
        return new Intent().setClassName("com.briretia.weichat", screen.getName()).putExtra("position", position);
    }

    @Test
    public void recordingModeLoadsAndSwitchesToAlarmRecording() {
        EZDeviceRecordStatusActivity screen = Robolectric.buildActivity(EZDeviceRecordStatusActivity.class,
                at(EZDeviceRecordStatusActivity.class, 0)).setup().get();
        SwitchButton allDay = screen.findViewById(R.id.all_day_sb);
        SwitchButton alarm = screen.findViewById(R.id.alarm_sb);
        // Waits for the load, after which all-day recording is on and alarm recording is off.
        await(allDay::getState);
        assertFalse(alarm.getState());

        alarm.performClick();
        // Turning alarm recording on sends fulldayRecord 0 and turns the all-day switch off.
        await(() -> ezDevice(CAM).getIntValue("fulldayRecord") == 0);
        assertFalse(allDay.getState());
        await(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));

        allDay.performClick();
        // The reverse click sends 1 and turns the alarm switch off again.
        await(() -> ezDevice(CAM).getIntValue("fulldayRecord") == 1);
        assertFalse(alarm.getState());
    }

    @Test
    public void upgradeIsOfferedOnlyForANewerVersionAndSendsTheCommand() {
        EZDeviceVersionUpgradeActivity screen = Robolectric.buildActivity(EZDeviceVersionUpgradeActivity.class,
                at(EZDeviceVersionUpgradeActivity.class, 0)).setup().get();
        TextView version = screen.findViewById(R.id.version_tv);
        View button = screen.findViewById(R.id.format_version_btn);
        // The text is set only once the versions have loaded.
        await(() -> version.getText().length() > 0);
        assertEquals("设备目前版本为：V5.2.4 build 190225 设备最新版本为：V5.3.0 build 200601", version.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        await(screen::isFinishing);
        // The screen finishes only after the command has succeeded, and the camera record then
        // reports the latest version.
        assertEquals("V5.3.0 build 200601", ezDevice(CAM).getString("currentVersion"));
        assertEquals("设备升级指令发送成功，请等待设备升级！", ShadowToast.getTextOfLatestToast());

        EZDeviceVersionUpgradeActivity current = Robolectric.buildActivity(EZDeviceVersionUpgradeActivity.class,
                at(EZDeviceVersionUpgradeActivity.class, 1)).setup().get();
        TextView currentVersion = current.findViewById(R.id.version_tv);
        await(() -> currentVersion.getText().length() > 0);
        assertEquals(View.GONE, current.findViewById(R.id.format_version_btn).getVisibility());
    }

    @Test
    public void aRefusedUpgradeKeepsTheScreenOpen() {
        // Status 0 marks the camera offline, so the upgrade command is refused.
        ezDevice(CAM).put("status", 0);
        EZDeviceVersionUpgradeActivity screen = Robolectric.buildActivity(EZDeviceVersionUpgradeActivity.class,
                at(EZDeviceVersionUpgradeActivity.class, 0)).setup().get();
        View button = screen.findViewById(R.id.format_version_btn);
        await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // Lets the refused call finish before checking that the screen stayed open, the version
        // was not changed and no toast was shown.
        settle();
        assertFalse(screen.isFinishing());
        assertEquals("V5.2.4 build 190225", ezDevice(CAM).getString("currentVersion"));
        assertTrue(ShadowToast.getTextOfLatestToast() == null);
    }
}
