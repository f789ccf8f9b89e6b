/*
 * Robolectric tests drive the station screens against the backend tables and helpers of
 * StationTest: setting a station's coordinates, the station details tabs, and the service station
 * home's list and grids. setCoordinates must run first in each coordinates test. It writes the
 * login and location preferences, re-initialises CoreManager, then reaches StationSetActivity
 * through the members screen's title popup. It keeps that screen's controller in the coordinates
 * field so a test can later walk it through pause, stop and destroy. Backend routes are switched
 * off with down and put back with backend.route to produce failed requests.
 */
package com.briretia.weichat.ui.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.StationTest;
import com.briretia.weichat.bean.station.HomeSiteBycodeBean;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.fragment.station.CaseFragment;
import com.briretia.weichat.fragment.station.SpecialLocalProductFragment;
import com.briretia.weichat.map.BdLocationHelper;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StationScreensTest extends StationTest {
    /**
     * Controller of the most recent StationSetActivity built by setCoordinates; each call replaces
     * it, so only the last screen's lifecycle can be driven.
     */
    private ActivityController<StationSetActivity> coordinates;

    /**
     * Opens the coordinates screen the way an agent does: a site whose agenter is userId, the
     * members screen's right title icon, then the popup's local item. An empty latitude models a
     * device with no fix, while the longitude is always 110.51.
     */
    private StationSetActivity setCoordinates(String userId, String latitude) {
        PreferenceUtils.putString(MyApplication.getContext(), CoreManager.KEY_USER_ID, userId);
        PreferenceUtils.putString(MyApplication.getContext(), CoreManager.KEY_ACCESS_TOKEN, "token-" + userId);
        PreferenceUtils.putString(MyApplication.getContext(), BdLocationHelper.KEY_LATITUDE, latitude);
        PreferenceUtils.putString(MyApplication.getContext(), BdLocationHelper.KEY_LONGITUDE, "110.51");
        // Runs after the preference writes, so the user id, token and location are already stored
        // when it is called.
        CoreManager.init();
        HomeSiteBycodeBean.SiteBean site = new HomeSiteBycodeBean.SiteBean();
        site.setCode(SITE);
        site.setName("长铺镇服务站");
        site.setAgenterId(userId);
        Intent intent = new Intent(MyApplication.getContext(), StationUserServiceActivity.class).putExtra("SiteBycodeBean", site);
        StationUserServiceActivity members = Robolectric.buildActivity(StationUserServiceActivity.class, intent).setup().get();
        members.findViewById(R.id.iv_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_item_local).performClick();
        // The popup item only starts the next screen, so its intent is taken from the members
        // activity and must carry the site code before StationSetActivity is built from it.
        Intent set = shadowOf(members).getNextStartedActivity();
        assertEquals(SITE, set.getStringExtra("code"));
        coordinates = Robolectric.buildActivity(StationSetActivity.class, set).setup();
        return coordinates.get();
    }

    /**
     * Reads the first row of the backend's stationSites table fresh on each call, so assertions
     * see what the save request wrote.
     */
    private JSONObject backendSite() {
        return (JSONObject) backend.table("stationSites").get(0);
    }

    @Test
    public void theAgentSetsTheStationsCoordinatesFromTheDevicesFix() {
        StationSetActivity activity = setCoordinates("10086002", "26.6");
        TextView latitude = activity.findViewById(R.id.tv_latitude);
        // The latitude field is filled after setup, so the test waits for it before confirming.
        await(() -> "26.6".equals(latitude.getText().toString()));
        assertEquals("长铺镇服务站", ((TextView) activity.findViewById(R.id.tv_station_name)).getText().toString());
        activity.findViewById(R.id.confirm_btn).performClick();
        await(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The saved values are the ones setCoordinates put in preferences, 26.6 and 110.51,
        // compared within 1e-9.
        assertEquals(26.6, backendSite().getDoubleValue("latitude"), 1e-9);
        assertEquals(110.51, backendSite().getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void coordinatesAreRefusedWithoutAFixOrFromAnotherUser() {
        // With an empty latitude the confirm button shows the validation toast at once, without
        // waiting on the backend.
        StationSetActivity activity = setCoordinates(USER_ID, "");
        activity.findViewById(R.id.confirm_btn).performClick();
        assertEquals("站点经纬度不能空", ShadowToast.getTextOfLatestToast());

        activity = setCoordinates(USER_ID, "26.6");
        TextView latitude = activity.findViewById(R.id.tv_latitude);
        await(() -> "26.6".equals(latitude.getText().toString()));
        activity.findViewById(R.id.confirm_btn).performClick();
        // USER_ID's save is answered with 修改失败; the screen stays open and the stored latitude
        // keeps its earlier 26.523.
        await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(26.523, backendSite().getDoubleValue("latitude"), 1e-9);
    }

    @Test
    public void leavingTheCoordinatesScreenStopsItsLocationUpdates() {
        StationSetActivity activity = setCoordinates(USER_ID, "26.6");
        Intent update = new Intent(BdLocationHelper.ACTION_LOCATION_UPDATE);
        // While the screen is open, exactly one receiver is registered for the location update
        // action.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
        activity.findViewById(R.id.iv_title_left).performClick();
        assertTrue(activity.isFinishing());
        // The back click only marks the activity finishing; driving the controller to destroy is
        // what lets the receiver be unregistered, which the empty list then confirms.
        coordinates.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).isEmpty());
    }

    @Test
    public void stationDetailsSwitchBetweenItsFourTabs() {
        // The details screen is opened by an id of the form site-<code>.
        StationDetailsActivity activity = Robolectric.buildActivity(StationDetailsActivity.class,
                new Intent().putExtra("id", "site-" + SITE)).setup().get();
        assertEquals("长铺镇", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        TextView master = activity.findViewById(R.id.station_nametext_tv);
        // The master line arrives after the site loads, so the click on station_ll comes after
        // this wait.
        await(() -> "站长：长铺镇服务站".equals(master.getText().toString()));
        activity.findViewById(R.id.station_ll).performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(SITE, members.getStringExtra("code"));
        StationUserServiceActivity users = Robolectric.buildActivity(StationUserServiceActivity.class, members).setup().get();
        assertEquals("长铺镇服务站", ((TextView) users.findViewById(R.id.station_name_tv)).getText().toString());
        // The local products tab starts selected, with its fragment first in the manager and five
        // rows, the first named 长铺腊肉.
        assertTrue(activity.findViewById(R.id.special_local_product_tv).isSelected());
        Fragment products = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(products instanceof SpecialLocalProductFragment);
        PullToRefreshListView list = products.getView().findViewById(R.id.pull_refresh_list);
        assertEquals(5, rows(list));
        assertEquals("长铺腊肉", rowText(list, 0, R.id.name_tv));

        activity.findViewById(R.id.case_tv).performClick();
        // Idling the main looper lets the tab switch's fragment transaction run before its effects
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.case_tv).isSelected());
        // Switching tabs hides the products fragment instead of removing it, so it stays first in
        // the list and the case fragment is second; switching back shows it again and hides the
        // cases.
        assertTrue(products.isHidden());
        Fragment cases = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(cases instanceof CaseFragment && cases.isVisible());
        activity.findViewById(R.id.special_local_product_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(products.isHidden());
        assertTrue(cases.isHidden());
    }

    @Test
    public void theStationRowOpensNothingWhileTheSiteIsMissing() throws Exception {
        // down takes the getsitebycode route away, so the site never loads and the station row has
        // nothing to open.
        down("getsitebycode");
        StationDetailsActivity activity = Robolectric.buildActivity(StationDetailsActivity.class,
                new Intent().putExtra("id", "site-" + SITE)).setup().get();
        activity.findViewById(R.id.station_ll).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedPullUpOfTheServiceStationHomeAsksForTheSamePageAgain() throws Exception {
        // loadSelf stores the current user in the background; the screen is only opened once
        // UserDao returns that user.
        new CoreManager(MyApplication.getContext()).loadSelf();
        await(() -> UserDao.getInstance().getUserByUserId(USER_ID) != null);
        // After this the first page holds 10 recommendations and the whole list 17, as the awaits
        // below count.
        copies(backend.table("homeRecommends"), 0, 12, "id", "timeSring", 0);
        AllServiceActivity activity = Robolectric.buildActivity(AllServiceActivity.class).setup().get();
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        await(() -> rows(list) == 1 + 10); // the header of the grids and the first page
        // down returns the route it replaced, which is kept so the same route can be put back
        // after the failed pull.
        backend.BackendServer.Route recommends = down("homerecommendlist");
        pull(list, true);
        // The failed pull-up must still end the refresh, or the second pull could not start.
        await(() -> !list.isRefreshing());
        backend.route("homerecommendlist", recommends);
        pull(list, true);
        // 18 rows means the header, the first 10 and the remaining 7, so the retry asked for the
        // page that failed; had the page number moved on, the next page would be empty and the
        // count would stay at 11.
        await(() -> rows(list) == 1 + 17);
    }

    @Test
    public void theServiceStationHomeShowsBothServiceGrids() {
        new CoreManager(MyApplication.getContext()).loadSelf();
        await(() -> UserDao.getInstance().getUserByUserId(USER_ID) != null);
        AllServiceActivity activity = Robolectric.buildActivity(AllServiceActivity.class).setup().get();
        ViewGroup mine = activity.findViewById(R.id.vp_grid_view1);
        // The first grid is filled after setup and is complete at two children; the second grid's
        // first row has 医疗预约 as its second item.
        await(() -> mine.getChildCount() == 2);
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vp_grid_view2)).getChildAt(0);
        assertEquals("医疗预约", ((TextView) row.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }
}
