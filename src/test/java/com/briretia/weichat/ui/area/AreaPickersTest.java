/*
 * Tests the three area pickers, which drill from province through city, county and street down to
 * village, along with their history, location line and hometown line, and saving a hometown or
 * residence to the backend and the local user. The test object registers on the default EventBus
 * so that onCode records each EnvenCode posted. names reads row labels through the adapter, pick
 * taps a row by label and idles so the next level is shown, and pickStreet chains four picks down
 * to one street. Every registration is undone in a finally block so the bus holds no stale test
 * instance.
 */
package com.briretia.weichat.ui.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.area.SelectAreaHistoryBean;
import com.briretia.weichat.db.dao.SelectAreaHistoryDao;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.map.BdLocationHelper;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.area.mycitypicker.AreaSelectActivity;
import com.briretia.weichat.ui.area.mycitypicker.HomeTownSettingActivity;
import com.briretia.weichat.ui.area.mycitypicker.ResidenceSettingActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.station.EnvenCode;
import com.briretia.weichat.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AreaPickersTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so this starts empty and only gathers codes posted
     * while this instance is registered.
     */
    private final List<String> codes = new ArrayList<>();

    /**
     * Receives each EnvenCode posted while registered and keeps its code, in posting order.
     */
    @Subscribe
    public void onCode(EnvenCode code) {
        codes.add(code.getCode());
    }

    /**
     * Rows come from getView with a null convertView rather than from on-screen children, so rows
     * outside the visible area count too and no layout pass is needed.
     */
    private static List<String> names(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.city_listview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.tv_area_name)).getText().toString());
        }
        return names;
    }

    /** Taps the row of that name on the picker's current level and lets the next level land. */
    private static void pick(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.city_listview);
        // indexOf gives -1 for a missing label, and the assertion message then lists the labels
        // that are present.
        int position = names(activity).indexOf(name);
        assertTrue(name + " in " + names(activity), position >= 0);
        // The position doubles as the id, and the null view is enough for the picker's click
        // handler in these tests.
        list.performItemClick(null, position, position);
        // Idling runs the posted work that swaps in the next level's rows before the caller reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickStreet(Activity activity, String street) {
        // The fixed path of province, city and county; each must be on the current level or pick
        // fails.
        pick(activity, "湖南省");
        pick(activity, "邵阳市");
        pick(activity, "新宁县");
        pick(activity, street);
    }

    @Test
    public void anAreaIsChosenDownToTheVillageAndKeptInTheHistory() {
        EventBus.getDefault().register(this);
        try {
            AreaSelectActivity activity = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
            // The top level holds exactly these two provinces, in this order.
            assertEquals(List.of("湖南省", "广西壮族自治区"), names(activity));
            pick(activity, "湖南省");
            pick(activity, "邵阳市");
            pick(activity, "新宁县");
            // At county level the first row is the county's own entry, ahead of its streets.
            assertEquals("新宁县本级", names(activity).get(0));
            pick(activity, "长铺镇");
            // The village level loads asynchronously, so the test waits for a known village before
            // comparing the whole list.
            await(() -> names(activity).contains("长铺村"));
            assertEquals(List.of("长铺镇本级", "长铺村", "白沙村", "城东社区"), names(activity));
            // Picking a village finishes the picker and posts a single code; for 430528101002 the
            // result carries area code 430528 (first 6 digits) and street code 430528101 (first
            // 9).
            pick(activity, "白沙村");
            assertTrue(activity.isFinishing());
            assertEquals(List.of("430528101002"), codes);
            SelectAreaHistoryBean chosen = (SelectAreaHistoryBean) shadowOf(activity).getResultIntent()
                    .getSerializableExtra(AreaSelectActivity.EXTRA_SELECTED_AREA);
            assertEquals("430528", chosen.getAreaCode());
            assertEquals("430528101", chosen.getStreetCode());
            // The chosen village is the first entry of the user's stored history.
            assertEquals("白沙村", SelectAreaHistoryDao.getInstance().getAllAreaHistory(USER_ID).get(0).getCommunityName());

            // A fresh picker reads that stored history, so its history list shows the one saved
            // entry.
            AreaSelectActivity again = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
            assertEquals(1, ((android.support.v7.widget.RecyclerView) again.findViewById(R.id.rv_areahistory)).getAdapter().getItemCount());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void theLocationLineNamesTheMostPreciseAreaTheServerKnows() {
        // With no stored position and no located street, the location line shows its failure text.
        AreaSelectActivity unknown = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
        assertEquals("定位失败", ((TextView) unknown.findViewById(R.id.tv_location)).getText().toString());

        // Coordinates are stored under BdLocationHelper's keys, which the location lookup started
        // from MainActivity reads.
        PreferenceUtils.putString(unknown, BdLocationHelper.KEY_LATITUDE, "26.54"); // the device's position, in 马头桥镇
        PreferenceUtils.putString(unknown, BdLocationHelper.KEY_LONGITUDE, "110.94");
        // MainActivity is opened and idled first, and its area button's intent is what the picker
        // is built from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_title_left).performClick(); // the home tab's area
        AreaSelectActivity activity = Robolectric.buildActivity(AreaSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView location = activity.findViewById(R.id.tv_location);
        // The line names the street the server resolved from the coordinates, its most precise
        // known level.
        await(() -> location.getText().toString().equals("当前位置：马头桥镇"));
        location.performClick(); // goes straight to the street located: the server has no villages of it, so only its own entry
        // The exact list shows that only the street's own entry is offered.
        await(() -> names(activity).equals(List.of("马头桥镇本级")));
        // area_tv shows the county above the located street.
        assertEquals("新宁县", ((TextView) activity.findViewById(R.id.area_tv)).getText().toString());

        // Setting only the street name in LocationSp is enough for a new picker to locate that
        // street.
        LocationSp.getInstance(unknown).setStreetName("黄龙镇");
        AreaSelectActivity street = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
        TextView located = street.findViewById(R.id.tv_location);
        await(() -> located.getText().toString().equals("当前位置：黄龙镇"));
        located.performClick(); // goes straight to the villages of the street located
        await(() -> names(street).contains("清江村"));
        assertEquals(List.of("黄龙镇本级", "黄龙村", "清江村"), names(street));

        // An unknown street name falls back to the county, the next less precise level.
        LocationSp.getInstance(unknown).setStreetName("不存在镇");
        AreaSelectActivity district = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
        TextView line = district.findViewById(R.id.tv_location);
        await(() -> line.getText().toString().equals("当前位置：新宁县"));
    }

    @Test
    public void theHometownLineSetsAnUnsetHometownOrChoosesTheSetOne() {
        // With no hometown the line shows its unset text, and tapping opens
        // HomeTownSettingActivity rather than choosing.
        AreaSelectActivity unset = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
        assertEquals("家乡：未设置", ((TextView) unset.findViewById(R.id.tv_hometown)).getText().toString());
        unset.findViewById(R.id.tv_hometown).performClick();
        assertEquals(HomeTownSettingActivity.class.getName(),
                shadowOf(unset).getNextStartedActivity().getComponent().getClassName());

        // CoreManager.init runs after the save so the self it hands out carries the new hometown
        // when the picker reads it.
        User self = new User();
        self.setUserId(USER_ID);
        self.setHometownCode("430121001001");
        self.setHometownName("王村");
        UserDao.getInstance().saveUser(self);
        CoreManager.init();
        EventBus.getDefault().register(this);
        try {
            AreaSelectActivity set = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
            assertEquals("家乡：王村", ((TextView) set.findViewById(R.id.tv_hometown)).getText().toString());
            // With a hometown set, the tap finishes the picker at once and posts the hometown's
            // code.
            set.findViewById(R.id.tv_hometown).performClick();
            assertTrue(set.isFinishing());
            assertEquals(List.of("430121001001"), codes);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Opens a hometown picker, drills to the village and confirms the dialog, returning without
     * waiting for the server's reply.
     */
    private HomeTownSettingActivity chooseHometown(String village) {
        HomeTownSettingActivity activity = Robolectric.buildActivity(HomeTownSettingActivity.class).setup().get();
        pickStreet(activity, "黄龙镇");
        await(() -> names(activity).contains(village));
        pick(activity, village);
        // getLatestDialog is the confirmation raised by picking the village.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void theHometownIsSetOnceThenTheServerRefusesAnotherChange() {
        EventBus.getDefault().register(this);
        try {
            // The first choice is accepted: the result intent, the posted code, and the local user
            // with service site 430528102, the first 9 digits of 430528102002, and a modified flag
            // of "0".
            HomeTownSettingActivity activity = chooseHometown("清江村");
            await(activity::isFinishing);
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals("430528102002", result.getStringExtra(HomeTownSettingActivity.EXTRA_COMMUNITY_CODE));
            assertEquals(List.of("430528102002"), codes);
            User self = UserDao.getInstance().getUserByUserId(USER_ID);
            assertEquals("清江村", self.getHometownName());
            assertEquals("430528102", self.getServiceSiteCode());
            assertEquals("0", self.getServiceSitemodified());

            // A second choice is refused: the refusal toast appears, the picker stays open, and
            // both the backend row and the cached self keep the first village.
            HomeTownSettingActivity refused = chooseHometown("黄龙村");
            await(() -> "家乡修改次数已用完".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(refused.isFinishing());
            assertEquals("430528102002", ((JSONObject) backend.table("users").get(0)).getString("hometownCode"));
            assertEquals("清江村", CoreManager.getSelf(activity).getHometownName());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void theResidenceIsSetToTheChosenVillage() {
        ResidenceSettingActivity activity = Robolectric.buildActivity(ResidenceSettingActivity.class).setup().get();
        pickStreet(activity, "长铺镇");
        await(() -> names(activity).contains("城东社区"));
        // Unlike the area picker, the residence picker's village level has no entry for the street
        // itself.
        assertFalse(names(activity).contains("长铺镇本级"));
        pick(activity, "城东社区");
        await(activity::isFinishing);
        // The choice is saved both in the backend users table and in the local user.
        assertEquals("430528101003", ((JSONObject) backend.table("users").get(0)).getString("residenceCode"));
        assertEquals("城东社区", UserDao.getInstance().getUserByUserId(USER_ID).getResidenceName());
    }
}
