/*
 * Drives the station tab of MainActivity against the fake backend. It covers the header site, the
 * paged list of sites by active members, the distance lists measured from the device and from the
 * hometown, search, and recovery from failed page loads. openStationTab keeps the activity in a
 * field that station, list and search all read, so it must run first in each test. list finds the
 * child fragment of the given class inside StationFragment and returns its pull-to-refresh list,
 * and it throws an AssertionError if no such fragment has been added. search sets the text and
 * fires the IME search action, the path a keyboard search key takes.
 */
package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.StationTest;
import com.briretia.weichat.bean.station.SiteBycodeBean;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.fragment.station.HomeStationDistanceFragment;
import com.briretia.weichat.map.BdLocationHelper;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.station.StationUserServiceActivity;
import com.briretia.weichat.ui.station.StationUserServiceActivity_2;
import com.briretia.weichat.util.PreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.ui.station.EnvenCode;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StationFragmentTest extends StationTest {
    private MainActivity activity;

    private void openStationTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second tab is selected only once sign-in has stored the user, whose site the header
        // shows.
        await(() -> UserDao.getInstance().getUserByUserId(USER_ID) != null);
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PullToRefreshListView list(Class<? extends Fragment> tab) {
        for (Fragment fragment : station().getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                // Only fragments that are already added are searched, so a tab must be shown and
                // the looper idled before its list is requested.
                return fragment.getView().findViewById(R.id.pull_refresh_list);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private StationFragment station() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StationFragment) {
                return (StationFragment) fragment;
            }
        }
        throw new AssertionError("no StationFragment");
    }

    private void search(String text) {
        EditText search = activity.findViewById(R.id.search_ev);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void showsTheUsersSiteAndPagesTheSitesByMembers() {
        openStationTab();
        TextView name = activity.findViewById(R.id.station_name_tv);
        await(() -> "长铺镇服务站".equals(name.getText().toString()));
        assertEquals("活跃人数:24", ((TextView) activity.findViewById(R.id.user_num_tv)).getText().toString());

        PullToRefreshListView sites = list(StationnumberFragment.class);
        // Pages hold ten rows: the first load gives 10, one pull up appends the remaining 2, and a
        // further pull up only shows a toast and leaves 12.
        await(() -> rows(sites) == 10);
        assertEquals("崀山镇服务站", rowText(sites, 0, R.id.station_name_tv));
        assertEquals("活跃人数:140", rowText(sites, 0, R.id.user_num_tv));
        pull(sites, true);
        await(() -> rows(sites) == 12);
        assertEquals("安山乡服务站", rowText(sites, 11, R.id.station_name_tv));
        pull(sites, true);
        await(() -> "没有数据了!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(sites));
        // A pull down reloads from the first page, so the list drops back to 10 rows.
        pull(sites, false);
        await(() -> rows(sites) == 10);

        // The header opens the members screen with the user's own site code, and a list row opens
        // the second screen with that row's SiteBycodeBean in the intent.
        activity.findViewById(R.id.station_ll).performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationUserServiceActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(SITE, members.getStringExtra("code"));
        sites.getRefreshableView().performItemClick(null, 0, 0);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationUserServiceActivity_2.class.getName(), site.getComponent().getClassName());
        assertEquals("430528103", ((SiteBycodeBean) site.getSerializableExtra("SiteBycodeBean")).getCode());
    }

    @Test
    public void failedPullsOfTheSitesListLoseNoPageAndLeaveItWhole() throws Exception {
        openStationTab();
        PullToRefreshListView sites = list(StationnumberFragment.class);
        await(() -> rows(sites) == 10);
        // down takes nearservicesite out of service and returns its previous route, which
        // backend.route puts back later.
        backend.BackendServer.Route nearby = down("nearservicesite");
        pull(sites, true);
        // After the failed pull up finishes and the route is restored, the next pull up must still
        // bring 12 rows, so the failure must not have advanced the page.
        await(() -> !sites.isRefreshing());
        backend.route("nearservicesite", nearby);
        pull(sites, true);
        await(() -> rows(sites) == 12);

        down("nearservicesite");
        pull(sites, false);
        await(() -> !sites.isRefreshing());
        // A failed pull down leaves the list with no rows.
        assertEquals(0, rows(sites));
        ListView shown = sites.getRefreshableView(); // the user scrolls the list
        // A drag from y 70 up to 0 in steps of 10 scrolls the empty list; afterwards a pull down
        // with the route restored must still give exactly 10 rows.
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 70, 0));
        for (int y = 60; y > 0; y -= 10) {
            shown.dispatchTouchEvent(MotionEvent.obtain(0, 70 - y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, 10, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        backend.route("nearservicesite", nearby);
        pull(sites, false);
        await(() -> rows(sites) == 10);
    }

    @Test
    public void listsTheSitesNearestToMeAndToMyHometown() {
        // The position is written before the tab opens, so it is in place for the distance list's
        // first request.
        PreferenceUtils.putString(activity(), BdLocationHelper.KEY_LATITUDE, "26.41"); // the device's position
        PreferenceUtils.putString(activity(), BdLocationHelper.KEY_LONGITUDE, "110.73");
        openStationTab();
        activity.findViewById(R.id.distance_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView near = list(StationDistanceFragment.class);
        await(() -> rows(near) == 12);
        assertEquals("崀山镇服务站", rowText(near, 0, R.id.station_name_tv));
        // Only the leading digits are checked, because the exact distance comes from the
        // coordinates.
        assertTrue(rowText(near, 0, R.id.user_num_tv).startsWith("距离我:0."));

        activity.findViewById(R.id.home_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView home = list(HomeStationDistanceFragment.class);
        await(() -> rows(home) == 10);
        assertEquals("黄龙镇服务站", rowText(home, 0, R.id.station_name_tv));
        assertEquals("距离家乡:0.0公里", rowText(home, 0, R.id.user_num_tv));
    }

    @Test
    public void aNewHometownListsItsSitesFromTheFirstPage() {
        openStationTab();
        activity.findViewById(R.id.home_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView home = list(HomeStationDistanceFragment.class);
        await(() -> rows(home) == 10);
        pull(home, true);
        await(() -> rows(home) == 12);

        // The hometown address changes in the backend's row for the signed-in user, and the event
        // then carries the site code.
        for (Object o : backend.table("users")) {
            if (USER_ID.equals(((JSONObject) o).getString("userId"))) {
                ((JSONObject) o).getJSONObject("hometown").put("address", "新宁县长铺镇");
            }
        }
        EventBus.getDefault().post(new EnvenCode(SITE));
        // The hometown list must return to 10 rows led by the new hometown's site, so it reloads
        // from page one rather than keeping the 12 rows loaded before.
        await(() -> rows(home) == 10 && "长铺镇服务站".equals(rowText(home, 0, R.id.station_name_tv)));
        ((EditText) activity.findViewById(R.id.search_ev)).setText("");
        // Clearing the search box afterwards must leave the reloaded list unchanged.
        assertEquals(10, rows(home));
    }

    @Test
    public void searchFillsTheVisibleTabInItsOrderAndClearingRestoresIt() {
        openStationTab();
        PullToRefreshListView sites = list(StationnumberFragment.class);
        await(() -> rows(sites) == 10);
        // A search fills the visible tab with its matches, in that tab's own order.
        search("乡");
        await(() -> rows(sites) == 3);
        assertEquals("清江桥乡服务站", rowText(sites, 0, R.id.station_name_tv));
        search("无此站");
        // A search with no match leaves the list empty.
        await(() -> sites.getRefreshableView().getCount() == 0);

        ((EditText) activity.findViewById(R.id.search_ev)).setText("");
        // Clearing the box restores the first unsearched page straight away, with no wait for a
        // request.
        assertEquals(10, rows(sites));
        assertEquals("崀山镇服务站", rowText(sites, 0, R.id.station_name_tv));
    }

    private static android.content.Context activity() {
        // This is the application context, used to write preferences before any activity exists.
        return com.briretia.weichat.MyApplication.getContext();
    }
}
