/*
 * Base of the group-buy tests, with helpers that seed and read the backend tables for users, carts
 * and orders, and that drive a PullToRefreshListView by scrolling and a synthetic touch drag. A
 * local user is saved before each test without a pickup point; choosePickupPoint then sets p1 on
 * both the backend row and the local record so the two agree. pullUp and pullDown first scroll the
 * inner list to the end or top, because a pull only takes effect at that edge.
 */
package com.briretia.weichat.ui.groupBuying;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.db.dao.UserDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the group-buy tests: pickup point p1 ("王家村便民超市") chosen, carts filled, lists pulled.
 */
public abstract class GroupBuyTest extends AppTest {
    /** The signed-in user's record is at hand, so no screen fetches it while a test runs. */
    @Before
    public void keepTheUser() {
        // A null pickup id means every test starts with no pickup point chosen until it calls
        // choosePickupPoint.
        saveUser(null);
    }

    protected void choosePickupPoint() {
        // Every backend users row with USER_ID gets the pickup id, not just the first one found.
        for (Object o : backend.table("users")) {
            JSONObject user = (JSONObject) o;
            if (USER_ID.equals(user.getString("userId"))) {
                user.put("pickupId", "p1");
            }
        }
        // The local record is rewritten too, so screens that read only the DAO see the same point
        // as the backend.
        saveUser("p1");
    }

    private static void saveUser(String pickupId) {
        User self = new User();
        self.setUserId(USER_ID);
        self.setNickName("王村民");
        self.setTelephone("13800000001");
        self.setPhone("13800000001");
        self.setPickupId(pickupId);
        UserDao.getInstance().saveUser(self);
    }

    /** Puts num of the shelf's goods in the user's cart in the backend. */
    protected void inCart(String shelfId, int num) {
        // Always appends a new row; a second call for the same shelf adds a duplicate, and cartNum
        // then reads only the first.
        JSONObject row = new JSONObject();
        row.put("userId", USER_ID);
        row.put("shelfId", shelfId);
        row.put("num", num);
        backend.table("groupbuy_carts").add(row);
    }

    /** How many of the shelf's goods the user's cart in the backend holds. */
    protected int cartNum(String shelfId) {
        // Returns num from the first row matching both user and shelf, or 0 when the cart holds
        // none.
        for (Object o : backend.table("groupbuy_carts")) {
            JSONObject row = (JSONObject) o;
            if (USER_ID.equals(row.getString("userId")) && shelfId.equals(row.getString("shelfId"))) {
                return row.getIntValue("num");
            }
        }
        return 0;
    }

    /**
     * A row without that key gives null from getString and never matches, so the result is the
     * first match or null.
     */
    protected JSONObject order(String key, String value) {
        for (Object o : backend.table("groupbuy_orders")) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    protected static ListView refreshable(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** Scrolls the list to its end and pulls it up there. */
    protected static void pullUp(View list) {
        // The last position is getCount() - 1, which is -1 for an empty list.
        scrollTo(list, ((PullToRefreshListView) list).getRefreshableView().getCount() - 1);
        // Dragging from y 400 to y 100 moves the finger up, the pull-up gesture; pullDown reverses
        // it.
        drag(list, 400, 100);
    }

    /** Scrolls the list to its top and pulls it down there. */
    protected static void pullDown(View list) {
        scrollTo(list, 0);
        drag(list, 100, 400);
    }

    private static void scrollTo(View list, int position) {
        ((PullToRefreshListView) list).getRefreshableView().setSelection(position);
        // 100 ms of looper time lets the selection settle before the drag is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void drag(View list, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // Only DOWN and UP are sent, 10 ms apart at the same x, with no MOVE events between them.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
