/*
 * Checks the EZ camera's settings hub for an owner and for a watcher. hub sets the first device's
 * owner flag and name in MainActivity.deviceList before building the screen, because the screen
 * reads them on creation, then runs the main looper for 300 ms. opened clicks a row and returns
 * the class of the started screen. The push switch is checked both in the NoticeUtil subscription
 * and in the device row that DeviceDao stores.
 */
package com.ys7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.device.Device;
import com.briretia.weichat.db.dao.DeviceDao;
import com.briretia.weichat.ui.MainActivity;
import com.sytalia.DeviceEditActivity;
import com.talrezo.activity.NoticeTimeSetActivity;
import com.talrezo.utils.NoticeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The EZ camera's settings hub: its rows for the owner, and the alarm-push switch. */
public class EzDeviceSettingHubTest extends EzTest {
    private EZDeviceSettingActivity hub(boolean owner) {
        MainActivity.deviceList.get(0).setIfOwner(owner);
        MainActivity.deviceList.get(0).setDeviceName("客厅");
        EZDeviceSettingActivity screen = Robolectric.buildActivity(EZDeviceSettingActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        // Moves the main looper's clock forward so that work the screen posts with a delay has run
        // before the test reads its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return screen;
    }

    /**
     * Returns the next started activity; each click must start one, or the component lookup fails.
     */
    private static String opened(EZDeviceSettingActivity screen, int row) {
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theOwnerReachesEverySettingAndSwitchesThePush() {
        // The push switch writes its flag to this user's stored device row, so the row must exist
        // before the hub opens.
        Device device = new Device();
        device.setUserId(USER_ID);
        device.setDeviceId(CAM);
        device.setDeviceSerial(CAM);
        DeviceDao.getInstance().createDevice(device);
        EZDeviceSettingActivity screen = hub(true);
        assertEquals("客厅", ((TextView) screen.findViewById(R.id.cameraName)).getText().toString());
        assertEquals(CAM, ((TextView) screen.findViewById(R.id.cameraID)).getText().toString());

        assertEquals(EZDeviceRecordStatusActivity.class.getName(), opened(screen, R.id.rl_device_record_status));
        assertEquals(EZDeviceDetectionActivity.class.getName(), opened(screen, R.id.rl_device_detection));
        assertEquals(EZDeviceVersionUpgradeActivity.class.getName(), opened(screen, R.id.rl_device_version_upgrade));
        assertEquals(NoticeTimeSetActivity.class.getName(), opened(screen, R.id.rl_device_notice_time));
        // The login password row opens the shared DeviceEditActivity, not an EZ screen.
        assertEquals(DeviceEditActivity.class.getName(), opened(screen, R.id.rl_device_loginpwd));

        screen.findViewById(R.id.mSbSupport).performClick();
        assertTrue(NoticeUtil.getInstance(screen, CAM).checkSubscribe(CAM));
        assertTrue(DeviceDao.getInstance().getDevicesByDeviceSerial(USER_ID, CAM).get(0).isIfPush());
        // A second click unsubscribes again, so the switch toggles and does not only turn push on.
        screen.findViewById(R.id.mSbSupport).performClick();
        assertFalse(NoticeUtil.getInstance(screen, CAM).checkSubscribe(CAM));
    }

    @Test
    public void aWatcherSeesOnlyTheNameAndPushRows() {
        // For a watcher only the name and push rows stay visible; every camera setting row is
        // GONE.
        EZDeviceSettingActivity screen = hub(false);
        for (int row : new int[]{R.id.rl_device_subscriber, R.id.rl_device_detection, R.id.rl_device_version_upgrade,
                R.id.rl_device_record_status, R.id.rl_device_storage, R.id.rl_device_pwd}) {
            assertEquals(View.GONE, screen.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_device_notice).getVisibility());
    }
}
