/*
 * Checks the EZ camera screens for motion detection, the alarm plan and the alarm period against
 * the camera's record in the test backend. Each screen is opened for device position 0 and first
 * loads its state, which the tests await before acting. Time pickers are not run: their results
 * are fed back with receiveResult, in the extras these screens read. Saving with the ensure button
 * finishes the screen only on success, and the stored defencePlan is then read back through
 * plan().
 */
package com.ys7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.talrezo.activity.NoticeTimeSetSubActivity;
import com.talrezo.activity.RTimeSetActivity;
import com.talrezo.view.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Motion detection, the alarm plan with its weekdays and the alarm period of an EZ camera. */
public class EzAlarmSettingsTest extends EzTest {
    private static Intent at(int position) {
        return new Intent().putExtra("position", position);
    }

    /**
     * The plan both alarm screens save, read fresh from the camera record on every call.
     */
    private JSONObject plan() {
        return ezDevice(CAM).getJSONObject("defencePlan");
    }

    /**
     * Splits "HH:MM" by position, so the input must be zero-padded: "09:30" gives hour "09" and
     * minute "30". A null cycle is passed as an absent cycle.
     */
    private static Intent times(String start, String end, String cycle) {
        return new Intent().putExtra("hour1", start.substring(0, 2)).putExtra("minute1", start.substring(3))
                .putExtra("hour2", end.substring(0, 2)).putExtra("minute2", end.substring(3)).putExtra("cycle", cycle);
    }

    @Test
    public void motionDetectionLoadsAndSavesTrackingAndSensitivity() {
        EZDeviceDetectionActivity screen = Robolectric.buildActivity(EZDeviceDetectionActivity.class, at(0)).setup().get();
        SeekBar seek = screen.findViewById(R.id.motion_detection_seek);
        // The seek bar shows the loaded sensitivity of 4 only after the load completes, so the
        // test waits for it.
        await(() -> seek.getProgress() == 4);
        SwitchButton follow = screen.findViewById(R.id.mSbmotionfollow);
        assertFalse(follow.getState());
        follow.performClick();
        await(() -> ezDevice(CAM).getIntValue("mobileStatus") == 1);

        // The right-hand label raises the sensitivity by one step, from the loaded 4 to the saved
        // "5".
        screen.findViewById(R.id.motion_detection_seek_right_text).performClick();
        screen.findViewById(R.id.ensureBtn).performClick();
        await(screen::isFinishing);
        assertEquals("5", ezDevice(CAM).getString("motionSensitivity"));

        screen.findViewById(R.id.rl_device_detection_time).performClick();
        assertEquals(EZRecordTimeSet3Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlarmPlanIsSentWithItsWeekdays() {
        EZRecordTimeSet3Activity screen = Robolectric.buildActivity(EZRecordTimeSet3Activity.class, at(0)).setup().get();
        // A loaded custom plan checks rb_custom; acting before this would race the load.
        await(() -> ((RadioButton) screen.findViewById(R.id.rb_custom)).isChecked());
        screen.findViewById(R.id.rl_starttime).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RTimeSetActivity.class.getName(), picker.intent.getComponent().getClassName());
        // A seven-character cycle with three set days is later sent as period "0,1,2", as asserted
        // below.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, times("09:30", "18:00", "1000011"));
        assertEquals("09:30-18:00", ((TextView) screen.findViewById(R.id.tx_time)).getText().toString());

        screen.findViewById(R.id.ensureBtn).performClick();
        await(screen::isFinishing);
        assertEquals("09:30", plan().getString("startTime"));
        assertEquals("18:00", plan().getString("stopTime"));
        assertEquals("0,1,2", plan().getString("period"));
    }

    @Test
    public void aPlanMustEndAfterItStartsAndAClosedOneIsSentAsAMinute() {
        EZRecordTimeSet3Activity screen = Robolectric.buildActivity(EZRecordTimeSet3Activity.class, at(0)).setup().get();
        await(() -> ((RadioButton) screen.findViewById(R.id.rb_custom)).isChecked());
        screen.findViewById(R.id.rl_starttime).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                times("20:00", "08:00", "1111111"));
        screen.findViewById(R.id.ensureBtn).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("08:00", plan().getString("startTime"));

        ((RadioButton) screen.findViewById(R.id.rb_none)).setChecked(true);
        screen.findViewById(R.id.ensureBtn).performClick();
        await(screen::isFinishing);
        // A closed plan is still sent as the single minute from 00:00 to 00:01.
        assertEquals("00:00", plan().getString("startTime"));
        assertEquals("00:01", plan().getString("stopTime"));

        EZRecordTimeSet3Activity again = Robolectric.buildActivity(EZRecordTimeSet3Activity.class, at(0)).setup().get();
        // Reopening shows that a plan saved as 00:00 to 00:01 is read back as closed.
        await(() -> ((RadioButton) again.findViewById(R.id.rb_none)).isChecked());
        ((RadioButton) again.findViewById(R.id.rb_allday)).setChecked(true);
        again.findViewById(R.id.ensureBtn).performClick();
        await(again::isFinishing);
        assertEquals("00:00", plan().getString("startTime"));
        // All day is sent as 00:00 to 23:59.
        assertEquals("23:59", plan().getString("stopTime"));
    }

    @Test
    public void aLoadedCustomPeriodIsKeptAndClosingTurnsThePlanOff() {
        EZNoticeTimeSetActivity screen = Robolectric.buildActivity(EZNoticeTimeSetActivity.class, at(0)).setup().get();
        await(() -> ((RadioButton) screen.findViewById(R.id.rb_custom)).isChecked());
        // Saving untouched must send the loaded 08:00 to 20:00 back rather than defaults.
        screen.findViewById(R.id.ensureBtn).performClick();
        await(screen::isFinishing);
        assertEquals("08:00", plan().getString("startTime"));
        assertEquals("20:00", plan().getString("stopTime"));

        EZNoticeTimeSetActivity again = Robolectric.buildActivity(EZNoticeTimeSetActivity.class, at(0)).setup().get();
        await(() -> ((RadioButton) again.findViewById(R.id.rb_custom)).isChecked());
        ((RadioButton) again.findViewById(R.id.rb_close)).setChecked(true);
        again.findViewById(R.id.ensureBtn).performClick();
        await(again::isFinishing);
        // Closing does not send new times; it sets enable to 0.
        assertEquals(0, plan().getIntValue("enable"));
    }

    @Test
    public void theAlarmPeriodCoversEveryDay() {
        EZNoticeTimeSetActivity screen = Robolectric.buildActivity(EZNoticeTimeSetActivity.class, at(0)).setup().get();
        await(() -> ((RadioButton) screen.findViewById(R.id.rb_custom)).isChecked());
        screen.findViewById(R.id.rl_time).performClick();
        ShadowActivity.IntentForResult sub = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(NoticeTimeSetSubActivity.class.getName(), sub.intent.getComponent().getClassName());
        // The period screen returns no cycle, yet every weekday from 0 to 6 is sent and the plan
        // is enabled.
        shadowOf(screen).receiveResult(sub.intent, Activity.RESULT_OK, times("07:15", "22:45", null));
        screen.findViewById(R.id.ensureBtn).performClick();
        await(screen::isFinishing);
        assertEquals("07:15", plan().getString("startTime"));
        assertEquals("22:45", plan().getString("stopTime"));
        assertEquals("0,1,2,3,4,5,6", plan().getString("period"));
        assertTrue(plan().getIntValue("enable") == 1);
    }
}
