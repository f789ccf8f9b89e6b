/*
 * Shared helpers for tests of site screens built on pull-to-refresh lists and backend tables. They
 * drive pulls with synthetic touches and pad a table with copies of a row so a list has more pages
 * to load. They also take one backend route down while handing back its old handler, and read rows
 * back through the list's adapter. SITE is the site code the tests work against.
 */
package com.briretia.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.BackendServer;

/**
 * Base of the station tests: the site the signed-in user belongs to, pulls on a list and rows to
 * page through.
 */
public abstract class StationTest extends AppTest {
    protected static final String SITE = "430528101";

    /** Pulls the list down at its top, or up at its bottom. */
    protected static void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        // A pull starts only when the list is at its top or bottom, so the first or last row is
        // selected, and the main looper is idled so the selection applies before the touches.
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        // An up pull drags from y=500 to y=0 and a down pull from 0 to 500, both at x 0 and event
        // time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, up ? 500 : 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, up ? 0 : 500, 0));
    }

    /** Adds n copies of a row of a backend table, each with an id of its own and a time before the given one. */
    protected static void copies(com.alibaba.fastjson.JSONArray table, int row, int n, String idKey, String timeKey, long time) {
        for (int i = 1; i <= n; i++) {
            // Every copy is cloned from the same source row: with time 1000 and n 3 the copies get
            // ids copy1, copy2, copy3 and times 999, 998, 997, all older than the given time.
            com.alibaba.fastjson.JSONObject copy = (com.alibaba.fastjson.JSONObject) table.getJSONObject(row).clone();
            copy.put(idKey, "copy" + i);
            copy.put(timeKey, time - i);
            table.add(copy);
        }
    }

    /** Makes an endpoint of the backend fail (HTTP 500) and answers its own route, to be put back with backend.route. */
    @SuppressWarnings("unchecked")
    protected BackendServer.Route down(String name) throws Exception {
        // The current handler is read from the server's private routes map before it is replaced,
        // so the caller can restore it; the result is null if no route has that name.
        java.lang.reflect.Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        BackendServer.Route route = ((java.util.Map<String, BackendServer.Route>) routes.get(backend)).get(name);
        backend.route(name, request -> {
            throw new IllegalStateException(name + " is down");
        });
        return route;
    }

    protected static int rows(PullToRefreshListView view) {
        // Counts through the adapter rather than child views, so rows scrolled off screen count
        // too.
        return view.getRefreshableView().getAdapter().getCount();
    }

    /** The text of a view of a row, the row made as the list makes it. */
    protected static String rowText(PullToRefreshListView view, int position, int id) {
        ListView list = view.getRefreshableView();
        // Passing a null convertView makes the adapter build a fresh row, so text can be read even
        // for positions not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
