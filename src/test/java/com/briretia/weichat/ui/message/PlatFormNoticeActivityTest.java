/*
 * Covers PlatFormNoticeActivity, the notice lists opened from the messages tab. Unread notices
 * recorded in MessageTapyBeanDao feed the tab's badges, with tapy "1", "2" and "3" showing in the
 * first, second and third badge. Opening the order list shows a dot on unread rows, and tapping
 * such a row opens its details and clears the dot and the badge. The test also covers the list for
 * each notice_type, paging past ten rows, a notice pushed over XMPP from account 10000, and the
 * empty screen and toast when the server refuses an expired token.
 */
package com.briretia.weichat.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.MsgTest;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.MessageBean;
import com.briretia.weichat.db.dao.MessageTapyBeanDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlatFormNoticeActivityTest extends MsgTest {
    /**
     * Only the packet id is set on the ChatMessage; the dao records it as an unread notice of the
     * given tapy for USER_ID.
     */
    private static void unread(String messgeId, String tapy) {
        ChatMessage notice = new ChatMessage();
        notice.setPacketId(messgeId);
        MessageTapyBeanDao.getInstance().createNewFriend(notice, tapy, USER_ID);
    }

    /**
     * settle runs on every poll, so the wait lasts until the list has laid out exactly the
     * expected number of rows.
     */
    private static ListView shownList(PlatFormNoticeActivity activity, int rows) {
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> {
            settle(list);
            return list.getChildCount() == rows;
        });
        return list;
    }

    /**
     * Reads the title of a row that is already laid out, so the row has to be visible.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void orderNoticesShowWithTheirUnreadDotsAndOpenTheirDetails() {
        unread("n-order-1", "1");
        unread("n-me-1", "2");
        MainActivity main = openMessages();
        TextView orderBadge = fragment(main).getView().findViewById(R.id.main_one_tv);
        // Only the tapy "1" record counts toward the order badge; the tapy "2" record shows in the
        // second badge, which is checked later.
        assertEquals("1", orderBadge.getText().toString());
        fragment(main).getView().findViewById(R.id.order_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("notice_type", -1));

        // The intent started by the messages tab is reused, so the activity gets exactly the
        // notice_type the tab sent, 0.
        PlatFormNoticeActivity activity = Robolectric.buildActivity(PlatFormNoticeActivity.class, open).setup().get();
        ListView list = shownList(activity, 2);
        assertEquals("订单已发货", title(list, 0));
        // Only the first row, n-order-1, has an unread record, so only it shows the dot.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.isvisible).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.isvisible).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("n-order-1", ((MessageBean) details.getSerializableExtra("messageItem")).getMessgeId());
        // After the tap the list is laid out again, so the cleared dot shows in the row.
        settle(list);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.isvisible).getVisibility());
        // the messages tab recounts its badges
        assertEquals(View.INVISIBLE, orderBadge.getVisibility());
        // The second badge still reads 1, so tapping an order notice clears only its own tapy.
        assertEquals("1", ((TextView) fragment(main).getView().findViewById(R.id.main_tow_tv)).getText().toString());

        // The second order row opens CustomWebViewActivity with its order URL instead of
        // MessageDetailsActivity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/order/20261130", web.getStringExtra("url"));
    }

    @Test
    public void eachNoticeTypeOpensItsOwnList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlatFormNoticeActivity.class);
        // The same intent is reused; putExtra replaces notice_type, so the second build sees 2 and
        // not 1.
        PlatFormNoticeActivity related = Robolectric.buildActivity(PlatFormNoticeActivity.class, intent.putExtra("notice_type", 1)).setup().get();
        assertEquals("有人评论了你", title(shownList(related, 1), 0));
        PlatFormNoticeActivity important = Robolectric.buildActivity(PlatFormNoticeActivity.class, intent.putExtra("notice_type", 2)).setup().get();
        assertEquals("停水通知", title(shownList(important, 1), 0));
    }

    @Test
    public void theOrderListPagesPastTenAndAPullDownReloadsTheFirstPage() {
        // Eleven orders, n-order-3 to n-order-13, are added next to the fixture's two, 13 in all,
        // with sendTime getting older as i grows.
        for (int i = 3; i <= 13; i++) {
            backend.table("noticeOrders").add(new com.alibaba.fastjson.JSONObject().fluentPut("userId", USER_ID)
                    .fluentPut("messgeId", "n-order-" + i).fluentPut("title", "订单 " + i).fluentPut("sendTime", 1764000000 - i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlatFormNoticeActivity.class).putExtra("notice_type", 0);
        PlatFormNoticeActivity activity = Robolectric.buildActivity(PlatFormNoticeActivity.class, intent).setup().get();
        // The first load shows ten rows, so three orders are left for a second page.
        ListView list = shownList(activity, 10);
        android.view.View pull = activity.findViewById(R.id.pull_refresh_list);
        // With toY 0 the touch goes down at y 500 and up at y 0, a drag upward that loads the next
        // page, 10 + 3 = 13 rows. With toY 500 the touch goes down at y 0 and up at y 500, a drag
        // downward that reloads only the first ten.
        for (int toY : new int[]{0, 500}) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 500 - toY, 0));
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, toY, 0));
            shownList(activity, toY == 0 ? 13 : 10);
        }
        // After the reload the first row is again the fixture's newest order, so the first page
        // was fetched anew and not cut down from the longer list.
        assertEquals("订单已发货", title(list, 0));
    }

    @Test
    public void aNoticeFromThePlatformAccountLightsItsBadge() throws Exception {
        MainActivity main = openMessages();
        // The core service is started and connected before the push is sent.
        runStartedCoreService();
        XMPPTCPConnection platform = connect("10000");
        // The push uses tapy "3", so it should raise the third badge and the tapy "3" count in
        // MessageTapyBeanDao.
        send(platform, USER_ID, 1, "停水通知", "3");
        platform.disconnect();
        TextView importantBadge = fragment(main).getView().findViewById(R.id.main_three_tv);
        await(() -> "1".equals(importantBadge.getText().toString()));
        assertEquals(1, MessageTapyBeanDao.getInstance().getMessageTapyBeanCount(USER_ID, "3"));
        // a notice is no conversation
        assertEquals(0, com.briretia.weichat.db.dao.FriendDao.getInstance().getNearlyFriendMsg(USER_ID).size());
    }

    @Test
    public void aRefusedListSaysWhyAndShowsNoRows() {
        // The expired token is stored before CoreManager.init() is called, so the activity's
        // request is made with it and refused.
        com.briretia.weichat.util.PreferenceUtils.putString(RuntimeEnvironment.getApplication(), com.briretia.weichat.ui.base.CoreManager.KEY_ACCESS_TOKEN, "expired");
        com.briretia.weichat.ui.base.CoreManager.init();
        PlatFormNoticeActivity activity = Robolectric.buildActivity(PlatFormNoticeActivity.class).setup().get();
        await(() -> "访问令牌已失效".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // On refusal both the loading text and the list are hidden, so the screen shows only the
        // toast.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pull_refresh_list).getVisibility());
    }
}
