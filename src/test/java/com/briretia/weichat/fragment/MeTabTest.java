/*
 * Drives MainActivity under Robolectric to its me tab and checks what that tab shows for the
 * signed-in user. The header texts and the rows come from the backend's users and callUsers
 * tables, and the badges come from rows that the test writes straight into the local database.
 * openMeTab builds the activity, waits until sign-in has stored the user, selects the fourth tab
 * and drains the main looper before any view is read. store writes any bean through an ORMLite DAO
 * opened on the app's own SQLiteHelper, so its rows land in the database the tab reads.
 */
package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briretia.weichat.AppTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.MyZan;
import com.briretia.weichat.bean.event.NewFriendMessageClickEvent;
import com.briretia.weichat.db.SQLiteHelper;
import com.briretia.weichat.db.dao.DeviceWarnDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.me.MyIncomeActivity;
import com.briretia.weichat.ui.me.MyOrderActivity;
import com.briretia.weichat.ui.publish.SpecialTopicActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.design.widget.TabLayout;

/**
 * The me tab as MainActivity shows it: header, badges, the station agent's rows and where rows lead.
 */
public class MeTabTest extends AppTest {
    private MainActivity openMeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fourth tab is selected only after the signed-in user is stored locally, so the
        // header assertions do not race the sign-in.
        await(() -> UserDao.getInstance().getUserByUserId(USER_ID) != null);
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(3).select();
        // Idling runs the work that the tab switch posted, so the tab's views exist when the test
        // looks them up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T> void store(Class<T> clazz, T row) throws Exception {
        // The DAO is created on the helper's connection source for the bean's class, so any bean
        // class can be stored without a dedicated DAO; create throws if the insert fails.
        DaoManager.createDao(OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
                .getConnectionSource(), clazz).create(row);
    }

    @Test
    public void showsTheSignedInUserWithBadgesAndTheAgentsRows() throws Exception {
        // This friend row carries three unread messages, and the new-friend badge is expected to
        // show that count as "3".
        Friend notice = new Friend();
        notice.setOwnerId(USER_ID);
        notice.setUserId("10001");
        notice.setUnReadNum(3);
        store(Friend.class, notice);
        // A single zan row for the user is expected to appear as "1" on the discover badge.
        MyZan zan = new MyZan();
        zan.setLoginUserId(USER_ID);
        store(MyZan.class, zan);
        // The warning's time 2000 is later than the stored warnTime of 1000, so the device-warning
        // badge is expected to be visible.
        DeviceWarn warn = new DeviceWarn();
        warn.setUserId(USER_ID);
        warn.setTime(2000);
        DeviceWarnDao.getInstance().createDeviceWarn(warn);
        new CommonSp(MyApplication.getContext(), "warnTime").setValue("time", "1000");

        MainActivity activity = openMeTab();
        assertEquals("王村民", ((TextView) activity.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.account_tv)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.new_num_tv)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.discover_num_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_warn_num_tv).getVisibility());
        // Both rows show for the seeded user; the second test turns station_agent off in the
        // backend and expects them gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_management_center_rl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_income).getVisibility());
        // GETCALLUSERS binds this user to agent 10086002, so the call row shows
        await(() -> activity.findViewById(R.id.my_easycall).getVisibility() == View.VISIBLE);

        // The badge is asserted right after the post with no looper idle, so the handler is
        // expected to hide it synchronously.
        EventBus.getDefault().post(new NewFriendMessageClickEvent());
        assertEquals(View.GONE, activity.findViewById(R.id.new_num_tv).getVisibility());

        // the check page gets the site id that GETSITEBYCODE found for the user's code
        await(() -> {
            // The click is repeated on each poll because the site id arrives asynchronously; each
            // attempt takes one started intent off the queue, so no stale intent is left for the
            // row checks below.
            activity.findViewById(R.id.check_rl).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started.getStringExtra("url").endsWith("h5_my_check?uid=" + USER_ID + "&sid=site-430528101");
        });
        // Each row is checked by the class of the next started activity, in the same order as the
        // clicks.
        activity.findViewById(R.id.my_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_income).performClick();
        assertEquals(MyIncomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_management_center_rl).performClick();
        assertEquals(SpecialTopicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVillagerWhoIsTheCallAgentSeesNoAgentRows() throws Exception {
        // The backend tables are edited before openMeTab, because opening the tab triggers the
        // requests that read them.
        backend.table("users").getJSONObject(0).put("station_agent", 0);
        backend.table("callUsers").getJSONObject(0).put("agentId", 10086001);
        MainActivity activity = openMeTab();
        assertEquals(View.GONE, activity.findViewById(R.id.my_management_center_rl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_income).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.check_rl).getVisibility());
        // The call row is decided asynchronously, so sleeping and then idling gives any late
        // result time to land; GONE afterwards means the row stayed hidden, not that it was never
        // computed.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.my_easycall).getVisibility());
        // The friend with id 10001 is expected to exist even though this test stores no such row.
        assertTrue(FriendDao.getInstance().getFriend(USER_ID, "10001") != null);
    }
}
