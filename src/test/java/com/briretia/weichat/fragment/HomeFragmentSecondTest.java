/*
 * Checks the home tab of MainActivity against the backend's site data. home builds the activity
 * and waits until the title shows the site name. started idles the main looper in 100 ms steps
 * until an activity start is recorded. Each test then clicks a part of the page and reads the
 * intent it started. Posting an EnvenCode on the EventBus switches the page to the site of that
 * area code. One test fills MainActivity's static device list and camera map, and dropDevices
 * empties them after every test.
 */
package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.groupBuying.NearPickPointActivity;
import com.briretia.weichat.ui.live.LiveChatActivity;
import com.briretia.weichat.ui.station.EnvenCode;
import com.briretia.weichat.ui.station.MoreServiceActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;
import com.briretia.weichat.video.PlayImageDetialActivity;
import com.talrezo.bean.DeviceInfo;
import com.videogo.openapi.EZOpenSDK;
import com.ys7.EZPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The home tab: MainActivity's first tab shows the site's home page from the backend. */
public class HomeFragmentSecondTest extends AppTest {
    private MainActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity home() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the site data loads, so the left title showing the site name is
        // the sign that the page is filled.
        await(() -> "长铺镇服务站".equals(text(R.id.tv_title_left)));
        return activity;
    }

    private Intent started() {
        await(() -> {
            // A click may start its activity from posted or delayed work, so each poll advances
            // the looper 100 ms before checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // peek leaves the intent in place while polling; get then removes it, so the next call to
        // started waits for a new start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theHomeTabShowsTheSiteServingTheHometownAndSaysSo() {
        home();
        // the hometown (430121) has no site of its own: the first site answers, and the page says so
        android.app.Dialog notOpen = ShadowAlertDialog.getLatestDialog();
        assertTrue(notOpen.isShowing());
        assertEquals("1,286", text(R.id.tv_order_totalnum));
        assertEquals("新宁县农商银行", text(R.id.tv_care1_name));
        assertEquals("长铺镇脐橙直播带货", text(R.id.tv_live_name));
        assertEquals("搜索服务、资讯", text(R.id.tv_title_center));
        ViewGroup grid = activity.findViewById(R.id.vp_grid_view1);
        // four services less the public service, then "更多"
        assertEquals(4, ((ViewGroup) grid.getChildAt(0)).getChildCount());

        EventBus.getDefault().post(new EnvenCode("430528102002")); // an area chosen in the picker
        await(() -> "黄龙镇服务站".equals(text(R.id.tv_title_left)));
        assertEquals(notOpen, ShadowAlertDialog.getLatestDialog()); // the village's town has a site: no notice
        assertEquals("342", text(R.id.tv_order_totalnum));
        assertEquals("黄龙镇卫生院", text(R.id.tv_care1_name));
        // The second site's first grid page holds three tiles instead of four.
        assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        assertEquals("黄龙镇土特产", text(R.id.tv_live_name));
    }

    @Test
    public void theCareSectionComesBackForASiteWithCareEntries() {
        home();
        EventBus.getDefault().post(new EnvenCode("430528103")); // a site with no care entries
        await(() -> "崀山镇服务站".equals(text(R.id.tv_title_left)));
        // A site with no care entries hides the whole care section, and switching to a site with
        // entries shows it again.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_care).getVisibility());
        EventBus.getDefault().post(new EnvenCode("430528102002"));
        await(() -> "黄龙镇服务站".equals(text(R.id.tv_title_left)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_care).getVisibility());
        assertEquals("黄龙镇卫生院", text(R.id.tv_care1_name));
    }

    @Test
    public void aFirstStartAsksForTheSiteOfTheHometownOnceTheUsersRecordLands() {
        // The hometown is set on the user's backend record before the activity starts, so the
        // first load goes straight to that village's site.
        for (Object o : backend.table("users")) {
            if (USER_ID.equals(((JSONObject) o).getString("userId"))) {
                ((JSONObject) o).put("hometownCode", "430528102002"); // a village that has a site
            }
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "黄龙镇服务站".equals(text(R.id.tv_title_left)));
        assertEquals("342", text(R.id.tv_order_totalnum));
    }

    @Test
    public void aUserWithoutAHometownGetsTheFirstSiteAndSearchesWithAnEmptyCode() {
        ((JSONObject) backend.table("users").get(0)).remove("hometownCode");
        home();
        activity.findViewById(R.id.rl_search).performClick();
        // With the hometown code removed, the search screen is still given a code extra, and it is
        // empty.
        assertEquals("", started().getStringExtra("code"));
    }

    @Test
    public void eachRecommendPictureOpensItsOwnPage() {
        home();
        int[] pictures = {R.id.img1_video_recommend, R.id.img2_video_recommend, R.id.img3_video_recommend, R.id.img4_video_recommend};
        // Pictures 1 to 4 must open camera1.html to camera4.html, in that order.
        for (int i = 0; i < pictures.length; i++) {
            activity.findViewById(pictures[i]).performClick();
            assertTrue(started().getStringExtra("url").endsWith("files/h5/camera" + (i + 1) + ".html"));
        }
    }

    @Test
    public void theServiceGridOpensGroupBuyingAWebServiceOrTheOtherServices() throws Exception {
        home();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vp_grid_view1)).getChildAt(0);
        // Tile 0 opens group buying, tile 1 a web service page and tile 3 the more-services
        // screen; tile 2 is not clicked.
        row.getChildAt(0).performClick();
        assertEquals(NearPickPointActivity.class.getName(), started().getComponent().getClassName());
        row.getChildAt(1).performClick();
        Intent web = started();
        assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("files/h5/pay.html"));
        // The page url is fetched with a real HTTP client to check that the backend serves it as
        // HTML containing the expected title text.
        okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(web.getStringExtra("url")).build()).execute();
        assertTrue(page.header("Content-Type").startsWith("text/html") && page.body().string().contains("便民缴费"));
        // Opening a web service also records the use on the backend, with service type 3 for this
        // tile.
        await(() -> backend.table("homeServiceRecords").size() == 1);
        assertEquals("3", ((JSONObject) backend.table("homeServiceRecords").get(0)).getString("serviceTypeId"));
        row.getChildAt(3).performClick();
        Intent more = started();
        assertEquals(MoreServiceActivity.class.getName(), more.getComponent().getClassName());
        // The more-services screen receives the five services carried in its MORE extra.
        assertEquals(5, more.getParcelableArrayListExtra("MORE").size());
    }

    @Test
    public void theBannerAndALiveTileOpenTheirScreens() {
        home();
        // The banner's first child is its ViewPager; page 0 is selected and the looper idled so
        // the page exists as a child before it is clicked.
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        pages.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        pages.getChildAt(0).performClick();
        Intent picture = started();
        assertEquals(PlayImageDetialActivity.class.getName(), picture.getComponent().getClassName());

        activity.findViewById(R.id.ll_live1).performClick();
        Intent chat = started();
        assertEquals(LiveChatActivity.class.getName(), chat.getComponent().getClassName());
        // The live tile passes the live room's user id and the id of the site's live station.
        assertEquals("jidlive101", chat.getStringExtra("userId"));
        assertEquals("site-430528101", chat.getStringExtra("liveStationId"));
    }

    @After
    public void dropDevices() {
        // deviceList and ezDeviceMap are static, so they are emptied after every test to keep one
        // test's camera from appearing in the next.
        MainActivity.deviceList.clear();
        MainActivity.ezDeviceMap.clear();
    }

    @Test
    public void anEzCameraOnTheDeviceStripAsksForItsVerifyCodeThenPlays() throws Exception {
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId("C90843484");
        MainActivity.deviceList.add(camera);
        // The camera's info is taken from the camera SDK's getDeviceInfo and keyed by the same
        // serial as the DeviceInfo entry.
        MainActivity.ezDeviceMap.put("C90843484", EZOpenSDK.getInstance().getDeviceInfo("C90843484"));
        home();
        // The device strip is read only after it has become visible.
        await(() -> activity.findViewById(R.id.banner_devices).getVisibility() == View.VISIBLE);
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner_devices)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("在线", ((TextView) pages.getChildAt(0).findViewById(R.id.stateTxt)).getText().toString());
        // Clicking the camera opens a dialog asking for its verify code; the code typed there
        // reaches the player as verifyCode.
        pages.getChildAt(0).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_remind_code)).setText("ABCDEF");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remind_confirm).performClick();
        Intent play = started();
        assertEquals(EZPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("ABCDEF", play.getStringExtra("verifyCode"));
    }
}
