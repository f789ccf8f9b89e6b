/*
 * Opens the video player, picture viewer and care-ranking screens with banner and ranking data
 * from the backend fixture, then checks what each one shows. home() parses the fixture again on
 * every call, so each test gets its own bean. The player test steps through clips, toggles full
 * screen and pauses and resumes. The ranking test inflates rows straight from the list's adapter.
 */
package com.briretia.weichat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.station.HomeSiteInfoBean;
import com.briretia.weichat.ui.care.CareSortListActivity;
import com.briretia.weichat.view.MyPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The screens the home page's banner and care block open, handed what the home data holds. */
public class HomeBannerScreensTest extends AppTest {
    /**
     * Reads the homeSiteBlocks fixture, takes the JSON string under key 430528101 and maps it to a
     * HomeSiteInfoBean; banner 0 holds pictures and banner 1 a video.
     */
    private HomeSiteInfoBean home() {
        return JSON.parseObject(backend.object("homeSiteBlocks").getString("430528101"), HomeSiteInfoBean.class);
    }

    @Test
    public void aVideoBannerPlaysItsClipsInTurnWithTheirTitles() {
        // Type "1" marks the video banner, whose clips the player takes in order.
        HomeSiteInfoBean.BannerBean video = home().getBanner().get(1);
        assertEquals("1", video.getType());
        Intent intent = new Intent(MyApplication.getContext(), MediaPlayerActivity.class).putExtra("extra", video);
        ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        MediaPlayerActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.player_title);
        MyPlayerView player = activity.findViewById(R.id.player_view);
        assertEquals("长铺镇脐橙丰收", title.getText().toString());
        // Next moves the player to window 1, and the title follows to that clip's title.
        activity.findViewById(R.id.player_next).performClick();
        assertEquals(1, player.getPlayer().getCurrentWindowIndex());
        assertEquals("崀山风光", title.getText().toString());
        activity.findViewById(R.id.player_next).performClick(); // the last clip has no next
        // Two seconds are idled so any delayed change would land; the title staying on the second
        // clip shows the press changed nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("崀山风光", title.getText().toString());

        // The switch button requests landscape, hides the title and sets resize mode 3; a second
        // press shows the title again.
        activity.findViewById(R.id.swith_iv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(3, player.getResizeMode());
        activity.findViewById(R.id.swith_iv).performClick();
        assertEquals(View.VISIBLE, title.getVisibility());

        controller.pause().resume(); // playing again from the first clip
        assertEquals("长铺镇脐橙丰收", title.getText().toString());
        // The remaining lifecycle steps are run so the test ends with the activity destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void aPictureBannerShowsEachPictureWithItsTextAndCounter() {
        HomeSiteInfoBean.BannerBean pictures = home().getBanner().get(0);
        Intent intent = new Intent(MyApplication.getContext(), PlayImageDetialActivity.class).putExtra("extra", pictures);
        PlayImageDetialActivity activity = Robolectric.buildActivity(PlayImageDetialActivity.class, intent).setup().get();
        TextView counter = activity.findViewById(R.id.tv_position);
        // The counter starts on the first picture, 1/2 here, with that picture's text shown below
        // it.
        assertEquals("1/2", counter.getText().toString());
        assertEquals("春耕备耕，服务站送农资下乡", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void theCareRankingMarksTheFirstThreeAndNumbersTheRest() {
        Intent intent = new Intent(MyApplication.getContext(), CareSortListActivity.class).putExtra("care_extra", home().getCareTop());
        CareSortListActivity activity = Robolectric.buildActivity(CareSortListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_care);
        // All four care entries get a row. The first carries the iv_sort mark, while the fourth
        // shows its number 4 and hides view_line.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新宁县农商银行", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1280", ((TextView) first.findViewById(R.id.tv_integration)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_sort).getVisibility());
        View fourth = list.getAdapter().getView(3, null, list);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tv_sort)).getText().toString());
        assertEquals(View.GONE, fourth.findViewById(R.id.view_line).getVisibility());
        // With a non-empty list the no-data text is not shown.
        assertTrue(activity.findViewById(R.id.tv_nodata).getVisibility() != View.VISIBLE);
    }
}
