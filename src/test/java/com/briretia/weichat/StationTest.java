package com.briretia.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Base of the station tests: the site the signed-in user belongs to, and pulls on a list.
 */
public abstract class StationTest extends AppTest {
    protected static final String SITE = "430528101";

    /** Pulls the list down at its top, or up at its bottom. */
    protected static void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, up ? 500 : 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, up ? 0 : 500, 0));
    }

    protected static int rows(PullToRefreshListView view) {
        return view.getRefreshableView().getAdapter().getCount();
    }

    /** The text of a view of a row, the row made as the list makes it. */
    protected static String rowText(PullToRefreshListView view, int position, int id) {
        ListView list = view.getRefreshableView();
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
