/*
 * Tests the station members screen: paging and searching members, an agent authorising and
 * labelling a villager, calling members, opening the station's group chat, and switching the home
 * page to another site through EventBus. The helpers sign a user in through preferences and
 * CoreManager. They fill site beans from the stationSites entry of the seed file, so the intent
 * extras match what the backend holds. Rows are read by inflating fresh views from the list
 * adapter. Results are checked on screen and in the backend's users table.
 */
package com.briretia.weichat.ui.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.StationTest;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.bean.station.SiteBycodeBean;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.ui.message.MucChatActivity;
import com.briretia.weichat.ui.other.BasicInfoActivity;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.xmpp.XmppConnectionManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StationUserServiceActivityTest extends StationTest {
    /**
     * An EventBus subscriber that keeps the code of the last SiteBycodeBean posted. It has to be
     * registered before the enter button is tapped and unregistered afterwards, which the last
     * test does in finally.
     */
    public static class SiteSwitch {
        String code;

        @Subscribe
        public void on(SiteBycodeBean site) {
            code = site.getCode();
        }
    }

    /**
     * The preferences are written before CoreManager.init. The test then waits until loadSelf has
     * stored the user locally, because the screens look that user up.
     */
    private void signIn(String userId) {
        PreferenceUtils.putString(MyApplication.getContext(), CoreManager.KEY_USER_ID, userId);
        PreferenceUtils.putString(MyApplication.getContext(), CoreManager.KEY_ACCESS_TOKEN, "token-" + userId);
        CoreManager.init();
        new CoreManager(MyApplication.getContext()).loadSelf();
        await(() -> UserDao.getInstance().getUserByUserId(userId) != null);
    }

    /**
     * Scans the seed's stationSites for the code, and the last match wins if the code appears
     * twice. With no match, seed stays null and the getString call throws. The type bound lets one
     * filler serve both HomeSiteBycodeBean.SiteBean and a plain SiteBycodeBean.
     */
    private static <T extends SiteBycodeBean> T site(T bean, String code) {
        JSONObject seed = null;
        for (Object o : com.alibaba.fastjson.JSON.parseObject(readSeed()).getJSONArray("stationSites")) {
            if (code.equals(((JSONObject) o).getString("code"))) {
                seed = (JSONObject) o;
            }
        }
        bean.setCode(code);
        bean.setName(seed.getString("name"));
        bean.setPeopleNum(seed.getIntValue("peopleNum"));
        bean.setAgenterId(seed.getString("agenterId"));
        bean.setRoomId(seed.getString("roomId"));
        return bean;
    }

    /**
     * The seed path is relative to the working directory. An IOException is rethrown unchecked, so
     * site can be used inside expressions.
     */
    private static String readSeed() {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/seed-station.json")), "UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The intent carries the site both as a bare code and as a filled bean.
     */
    private StationUserServiceActivity members(String userId) {
        signIn(userId);
        Intent intent = new Intent(MyApplication.getContext(), StationUserServiceActivity.class)
                .putExtra("code", SITE).putExtra("SiteBycodeBean", site(new HomeSiteBycodeBean.SiteBean(), SITE));
        return Robolectric.buildActivity(StationUserServiceActivity.class, intent).setup().get();
    }

    /**
     * getView with a null convertView builds a new row for any position from the adapter's current
     * data, without scrolling the list.
     */
    private static View rowView(Activity activity, int position, int id) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String role(Activity activity, int position) {
        return ((TextView) rowView(activity, position, R.id.role_tv)).getText().toString();
    }

    private JSONObject backendUser(String userId) {
        for (Object o : backend.table("users")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void pagesTheMembersSearchesByNameAndRestoresTheList() {
        StationUserServiceActivity activity = members(USER_ID);
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        // The first page holds twenty members, and one pull-up brings the total to 24.
        await(() -> rows(list) == 20);
        assertEquals("长铺镇服务站", ((TextView) activity.findViewById(R.id.station_name_tv)).getText().toString());
        assertEquals("王村民", rowText(list, 0, R.id.nick_name_tv));
        // The leading space in the expected role text is part of what the row shows.
        assertEquals(" 种植户", role(activity, 0));
        assertEquals("站长", role(activity, 1));
        pull(list, true);
        await(() -> rows(list) == 24);

        EditText search = activity.findViewById(R.id.search_ev);
        search.setText("赵");
        // The search runs on the keyboard's search action, not on typing, and one member matches.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(list) == 1);
        assertEquals("赵村民", rowText(list, 0, R.id.nick_name_tv));
        // Clicking the only result opens BasicInfoActivity for that member's userId.
        list.getRefreshableView().performItemClick(null, 0, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasicInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("10086003", info.getStringExtra("userId"));
        // The 24 rows are checked straight after the text is cleared, with no await, so the full
        // list has to come back on the text change itself.
        search.setText("");
        assertEquals(24, rows(list));
    }

    @Test
    public void theAgentAuthorisesAVillagerAndLabelsHim() {
        // This user is the site's agent: the title menu button is visible and the member at row 2
        // is pending review.
        StationUserServiceActivity activity = members("10086002");
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        await(() -> rows(list) == 20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_title_right).getVisibility());
        assertEquals("待审核", role(activity, 2));
        EditText search = activity.findViewById(R.id.search_ev);
        search.setText("赵");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(list) == 1);

        // Tapping the role of a pending member opens the authorisation dialog. Confirming adds
        // SITE to that member's villagerAuthSet on the backend, and the role changes to awaiting a
        // label.
        rowView(activity, 0, R.id.role_tv).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        assertEquals("赵村民", ((TextView) auth.findViewById(R.id.name_tv)).getText().toString());
        auth.findViewById(R.id.confirm_tv).performClick();
        await(() -> "待备注".equals(role(activity, 0)));
        assertTrue(backendUser("10086003").getJSONArray("villagerAuthSet").contains(SITE));

        // A second tap on the same role now opens the label chooser instead. Items 0 and 3 are
        // picked, and the row shows them joined with ", ".
        rowView(activity, 0, R.id.role_tv).performClick();
        Dialog lables = ShadowDialog.getLatestDialog();
        ListView choices = lables.findViewById(R.id.lable_list);
        choices.performItemClick(null, 0, 0);
        choices.performItemClick(null, 3, 3);
        lables.findViewById(R.id.confirm_tv).performClick();
        await(() -> "党员, 养殖户".equals(role(activity, 0)));
        // After the search is cleared, the labelled member is back at row 2 and keeps the new
        // labels, so the change also reached the restored full list.
        search.setText("");
        assertEquals(" 种植户", role(activity, 0));
        assertEquals("党员, 养殖户", role(activity, 2));
        // The backend stores the labels per site in the first siteLable entry, two of them here.
        assertEquals(2, backendUser("10086003").getJSONArray("siteLable").getJSONObject(0).getJSONArray("lables").size());
    }

    @Test
    public void aVillagerCallsOnlyAuthorisedMembers() {
        // The permission is granted before the screen opens, so a call goes straight to the
        // dialer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        StationUserServiceActivity activity = members(USER_ID);
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        await(() -> rows(list) == 20);
        // A villager does not get the agent's title menu.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_title_right).getVisibility());

        // Row 2 holds an unauthorised member, so a toast refuses the call. Row 3 dials that
        // member's number with ACTION_DIAL.
        rowView(activity, 2, R.id.phone_iv).performClick();
        assertEquals("该用户还没有被认证，不能打电话给站内人员！", ShadowToast.getTextOfLatestToast());
        rowView(activity, 3, R.id.phone_iv).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000004", dial.getDataString());
    }

    @Test
    public void opensTheStationsGroupChatWhenOnline() {
        try {
            // The station room's friend record, keyed "jid" plus the site code, must exist for the
            // group chat to open.
            FriendDao.getInstance().createNewFriend(USER_ID, "jid" + SITE, null);
            StationUserServiceActivity activity = members(USER_ID);
            // mXMPPCurrentState is static and set by hand. Tapping inside the await repeats the
            // click until the screen is ready and shows the connecting toast for state 1.
            XmppConnectionManager.mXMPPCurrentState = 1;
            await(() -> {
                activity.findViewById(R.id.station_ll).performClick();
                return "正在连接聊天服务器，请稍候".equals(ShadowToast.getTextOfLatestToast());
            });
            // State 2 lets the tap open MucChatActivity for the room. The finally block puts the
            // state back to 0 so later tests do not see it.
            XmppConnectionManager.mXMPPCurrentState = 2;
            activity.findViewById(R.id.station_ll).performClick();
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("jid" + SITE, chat.getStringExtra("userId"));
            assertEquals("长铺镇服务站群", chat.getStringExtra("nickName"));
            assertTrue(chat.getBooleanExtra("isGroupChat", false));
        } finally {
            XmppConnectionManager.mXMPPCurrentState = 0;
        }
    }

    @Test
    public void enteringAnotherSitePointsTheHomePageAtIt() {
        SiteSwitch home = new SiteSwitch();
        // Registered before any screen posts, and unregistered in finally so the subscriber does
        // not leak into other tests.
        EventBus.getDefault().register(home);
        try {
            signIn(USER_ID);
            Intent intent = new Intent(MyApplication.getContext(), StationUserServiceActivity_2.class)
                    .putExtra("SiteBycodeBean", site(new SiteBycodeBean(), "430528102"));
            StationUserServiceActivity_2 other = Robolectric.buildActivity(StationUserServiceActivity_2.class, intent).setup().get();
            TextView enter = other.findViewById(R.id.iscode_tv);
            assertEquals("进入", enter.getText().toString());
            // Entering posts the site bean, finishes this screen and starts MainActivity. The test
            // later replays that intent.
            enter.performClick();
            assertEquals("430528102", home.code);
            assertTrue(other.isFinishing());
            Intent main = shadowOf(other).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

            intent = new Intent(MyApplication.getContext(), StationUserServiceActivity.class)
                    .putExtra("SiteBycodeBean", site(new HomeSiteBycodeBean.SiteBean(), "430528111"));
            StationUserServiceActivity first = Robolectric.buildActivity(StationUserServiceActivity.class, intent).setup().get();
            // The first members screen's enter button posts its site in the same way.
            first.findViewById(R.id.iscode_tv).performClick();
            assertEquals("430528111", home.code);

            org.robolectric.android.controller.ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class).setup();
            TabLayout tabs = controller.get().findViewById(R.id.main_tab);
            // Tab 1 is selected first, so the return to tab 0 after newIntent can only come from
            // the entering intent.
            tabs.getTabAt(1).select();
            controller.newIntent(main);
            assertEquals(0, tabs.getSelectedTabPosition());
        } finally {
            EventBus.getDefault().unregister(home);
        }
    }
}
