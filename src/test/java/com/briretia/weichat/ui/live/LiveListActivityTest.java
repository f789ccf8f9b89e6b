/*
 * Drives LiveListActivity against the test backend from StationTest. It checks that the list shows
 * the current site's rooms beneath a header row, that tapping a room joins its chat room on the
 * backend and then starts LiveChatActivity with the room's ids, and how paging works. A pull-up
 * loads the next page, a pull-down reloads the first page, and once the server has no further page
 * a toast appears and no rows are added.
 */
package com.briretia.weichat.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.StationTest;
import com.briretia.weichat.util.PreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LiveListActivityTest extends StationTest {
    @Test
    public void aLiveRoomOfTheSiteIsJoinedAndItsChatOpened() {
        // The site id is stored before the activity is built, and it comes back later as the
        // liveStationId extra of the chat intent.
        PreferenceUtils.putString(MyApplication.getContext(), "currentSiteId", "site-430528101");
        LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        await(() -> rows(list) == 4);
        // the header, then the site's three rooms, the one live now first
        assertEquals("长铺镇脐橙直播带货", rowText(list, 1, R.id.tv_live_title));
        assertEquals("40人观看", rowText(list, 2, R.id.tv_number_see));

        ListView rows = list.getRefreshableView();
        // Position 2 counts the header at position 0, so this taps the second room, whose ids end
        // in 102 in the assertions below.
        rows.performItemClick(null, 2, rows.getAdapter().getItemId(2));
        // Each poll advances the main looper by 100 ms, so the delayed start of the chat is
        // reached after a few polls instead of waiting on real time.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the chat opens 500 ms after the join
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("jidlive102", chat.getStringExtra("userId"));
        assertEquals("102", chat.getStringExtra("liveId"));
        assertEquals("site-430528101", chat.getStringExtra("liveStationId"));
        assertTrue(chat.getBooleanExtra("isGroupChat", false));
        // The loop keeps the last row whose id is live102; the join is proven by the user id
        // appearing in that room's members.
        JSONObject room = null;
        for (Object o : backend.table("rooms")) {
            if ("live102".equals(((JSONObject) o).getString("id"))) {
                room = (JSONObject) o;
            }
        }
        assertTrue(room.getJSONArray("members").contains(USER_ID));
    }

    @Test
    public void aPullUpAfterAPullDownAddsTheNextPage() {
        // Each call appends copies of the table's first four rows, so after both calls the table
        // has eight more rooms than the fixture.
        backend.table("homeLiveRooms").addAll(backend.table("homeLiveRooms").subList(0, 4));
        backend.table("homeLiveRooms").addAll(backend.table("homeLiveRooms").subList(0, 4));
        LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        // Eleven rows means the header plus a first page of ten rooms; the remaining rooms wait
        // for a pull-up.
        await(() -> rows(list) == 11);
        list.setRefreshing(); // a pull down (the header row can't be selected, so pull() can't reach the top)
        await(() -> !list.isRefreshing());
        // The count stays at 11 because a pull-down replaces the first page instead of appending
        // to it.
        assertEquals(11, rows(list));
        pull(list, true);
        await(() -> !list.isRefreshing());
        // Thirteen rows are the header plus twelve rooms, so the pull-up after the refresh fetched
        // page two, not page one again.
        assertEquals(13, rows(list));
    }

    @Test
    public void pagesEndWhereTheServerHasNoNextPage() {
        backend.table("homeLiveRooms").addAll(backend.table("homeLiveRooms").subList(0, 4));
        backend.table("homeLiveRooms").addAll(backend.table("homeLiveRooms").subList(0, 4));
        LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        await(() -> rows(list) == 11);
        pull(list, true);
        await(() -> rows(list) == 13);
        pull(list, true);
        await(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, rows(list));
    }
}
