/*
 * Robolectric tests for HomeSearchActivity, opened by open with the search key 脐橙 and the site
 * code SITE, against the backend's homeRecommends table: hot words, the search button, toggling a
 * praise, video rows and paging. rows, rowText and pull come from StationTest and read or pull the
 * result list, while recommend finds a homeRecommends record by id so a test can read or change it
 * in place before the activity loads.
 */
package com.briretia.weichat.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.StationTest;
import com.briretia.weichat.db.dao.SearchHistoryDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.view.flowlayout.TagFlowLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeSearchActivityTest extends StationTest {
    private HomeSearchActivity open() {
        Intent intent = new Intent(MyApplication.getContext(), HomeSearchActivity.class)
                .putExtra("searchkey", "脐橙").putExtra("code", SITE);
        return Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get();
    }

    /**
     * Linear scan of the table; returns null when no record has the id.
     */
    private JSONObject recommend(String id) {
        for (Object o : backend.table("homeRecommends")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void aHotWordFindsTheSitesItemsAndAPraiseIsCountedOnceAndWithdrawn() {
        HomeSearchActivity activity = open();
        TagFlowLayout hot = activity.findViewById(R.id.flowlayout_hot);
        // Hot words load asynchronously; four tags are expected, and tag 1 is 医保.
        await(() -> hot.getChildCount() == 4);
        assertEquals("医保", ((TextView) hot.getChildAt(1)).getText().toString());
        hot.getChildAt(1).performClick();
        PullToRefreshListView list = activity.findViewById(R.id.list_searchresult);
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, rows(list));
        assertEquals("村民代办医保服务指南", rowText(list, 0, R.id.tv_name));
        // The tapped word is saved first in USER_ID's search history.
        assertEquals("医保", SearchHistoryDao.getInstance().getAllSearchHistorysByKey1(USER_ID).get(0).getKey1());

        ListView rows = list.getRefreshableView();
        // A fresh row is built from the adapter each time, since the praise count changes only
        // after the backend answers.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
        // The first tap adds USER_ID to rec2's praisers and shows 1; a second tap, on a newly
        // built row, removes it and shows 0, so the praise toggles rather than counting twice.
        row.findViewById(R.id.ll_praise).performClick();
        await(() -> "1".equals(rowText(list, 0, R.id.tv_zan)));
        assertTrue(recommend("rec2").getJSONArray("praisers").contains(USER_ID));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_praise).performClick();
        await(() -> "0".equals(rowText(list, 0, R.id.tv_zan)));
        assertFalse(recommend("rec2").getJSONArray("praisers").contains(USER_ID));
    }

    @Test
    public void anEmptyBoxSearchesTheSuggestedWordAndNothingFoundShowsSo() {
        HomeSearchActivity activity = open();
        // With nothing typed, the search button searches the suggested word 脐橙.
        activity.findViewById(R.id.tv_title_right).performClick();
        PullToRefreshListView list = activity.findViewById(R.id.list_searchresult);
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, rows(list)); // 脐橙: two items of this site, none of the other's

        ((EditText) activity.findViewById(R.id.et_title_center)).setText("拖拉机");
        activity.findViewById(R.id.tv_title_right).performClick();
        await(() -> activity.findViewById(R.id.rl_nocontent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aVideoItemIsSetUpWithItsOwnVideo() {
        // rec4's url is made a relative video path, and the player must get the backend's base url
        // followed by that path.
        recommend("rec4").put("url", "files/home/clip1.mp4");
        HomeSearchActivity activity = open();
        activity.findViewById(R.id.tv_title_right).performClick();
        PullToRefreshListView list = activity.findViewById(R.id.list_searchresult);
        await(() -> rows(list) == 2); // 脐橙: a picture item and the video item
        ListView rows = list.getRefreshableView();
        JCVideoPlayerStandard player = rows.getAdapter().getView(1, null, rows).findViewById(R.id.preview_video);
        assertEquals(backend.baseUrl() + "files/home/clip1.mp4", player.url);
    }

    @Test
    public void aTagTappedAfterPagingShowsTheTagsFirstPageAndPagesIt() {
        // Twelve copies of record 1, each with a new id and no praisers, are added so the hot word
        // at tag 1 has more items than fit on one page.
        for (int i = 0; i < 12; i++) {
            JSONObject more = (JSONObject) ((JSONObject) backend.table("homeRecommends").get(1)).clone();
            more.put("id", "more" + i);
            more.put("praisers", new com.alibaba.fastjson.JSONArray());
            backend.table("homeRecommends").add(more);
        }
        HomeSearchActivity activity = open();
        activity.findViewById(R.id.tv_title_right).performClick();
        PullToRefreshListView list = activity.findViewById(R.id.list_searchresult);
        await(() -> list.getVisibility() == View.VISIBLE);
        // Pulling the two 脐橙 results for more loads nothing further, but the search has now gone
        // past its first page.
        pull(list, true);
        await(() -> !list.isRefreshing());
        assertEquals(2, rows(list));

        TagFlowLayout hot = activity.findViewById(R.id.flowlayout_hot);
        await(() -> hot.getChildCount() == 4);
        hot.getChildAt(1).performClick(); // 医保: thirteen items
        // Tapping the tag must start again at the tag's first page: 10 of its 13 items, and one
        // more pull adds the remaining 3 for 13.
        await(() -> rows(list) == 10);
        assertTrue(rowText(list, 0, R.id.tv_name).contains("医保"));
        pull(list, true);
        await(() -> rows(list) == 13);
    }
}
