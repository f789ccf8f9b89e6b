/*
 * Checks MyOrderActivity's buyer and provider order lists, the sending of an order card into a
 * chat, and MyIncomeActivity with its per-month OrderStatistical screen, all against the fake
 * backend. Before opening a screen, a test may grow the backend's meOrders table with copies so
 * that its list runs past one ten-row page. Rows are read through the list adapter rather than
 * from laid-out views. Each test waits for a row count after opening, and again after a pull up to
 * load the next page.
 */
package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.StationTest;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.ui.me.MyIncomeActivity;
import com.briretia.weichat.ui.me.MyOrderActivity;
import com.briretia.weichat.ui.me.OrderStatistical;
import com.briretia.weichat.ui.message.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The system orders in MyOrderActivity (as buyer and as provider), the monthly income and its
 * statistics.
 */
public class SystemOrdersTest extends StationTest {
    private static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static String orderNum(ListView list, int row) {
        // Asking the adapter for a row with no convert view builds a fresh row, so rows can be
        // read even when they are not on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_order_num)).getText().toString();
    }

    private static View fragment(MyOrderActivity activity, Class<?> clazz) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment)) {
                // The first added fragment of the class is used, so the tab that shows it must
                // already be selected.
                return fragment.getView();
            }
        }
        throw new AssertionError(clazz + " not shown");
    }

    private MyOrderActivity openOrders(int tab) {
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.my_order_tab)).getTabAt(tab).select();
        return activity;
    }

    @Test
    public void buyerSeesTheirOrdersByStatusAndCallsOrWritesTheSeller() {
        copies(backend.table("meOrders"), 0, 12, "orderId", "createTime", 1700000000000L);
        MyOrderActivity activity = openOrders(0);
        View root = fragment(activity, SystemBuyerOrderFragment.class);
        ListView list = list(root);
        await(() -> list.getAdapter().getCount() == 10);
        pull(root.findViewById(R.id.pull_refresh_list), true);
        // The first page holds 10 rows, and one pull up brings the total to 14.
        await(() -> list.getAdapter().getCount() == 14);
        assertEquals("SO202612010001", orderNum(list, 0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未付款", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals("¥35.5", ((TextView) row.findViewById(R.id.tv_totalprice)).getText().toString());

        // dialing waits for the CALL_PHONE grant, which the activity hands on to the list
        row.findViewById(R.id.tv_call).performClick();
        // The click only requests CALL_PHONE; the dial intent starts once the grant result arrives
        // with request code 1.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests by itself, so the result is delivered by
        // hand after granting.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        row.findViewById(R.id.tv_sendsms).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // Writing to the seller opens ChatActivity with a Friend carrying the seller's id.
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10086002", ((Friend) chat.getSerializableExtra("friend")).getUserId());

        ((TabLayout) root.findViewById(R.id.tab_class)).getTabAt(3).select();
        // The status tab with index 3 is expected to filter down to one order; the wait also
        // checks which order it is, so it cannot pass on the previous page.
        await(() -> list.getAdapter().getCount() == 1 && orderNum(list, 0).equals("SO202611200002"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Clicking an order starts a page whose url ends with that order's id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("orderId=SO202611200002"));
    }

    @Test
    public void providerSendsAnOrderCardToTheBuyer() throws Exception {
        copies(backend.table("meOrders"), 3, 12, "orderId", "createTime", 1700000000000L);
        MyOrderActivity activity = openOrders(1);
        View root = fragment(activity, SystemServerOrderFragment.class);
        ListView list = list(root);
        await(() -> list.getAdapter().getCount() == 10);
        pull(root.findViewById(R.id.pull_refresh_list), true);
        // With these copies the provider list reaches 15 rows after one pull up.
        await(() -> list.getAdapter().getCount() == 15);
        assertEquals("SO202612050004", orderNum(list, 0));
        // Sending the card as provider stores a chat message for the buyer before the chat opens.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_sendsms).performClick();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("10086003", ((Friend) chat.getSerializableExtra("friend")).getUserId());
        List<ChatMessage> saved = ChatMessageDao.getInstance().getMessages(USER_ID, "10086003");
        assertEquals(1, saved.size());
        // The card is stored with type 92, and its content is JSON whose shareOrder field is
        // itself a JSON string, hence the two parses.
        assertEquals(92, saved.get(0).getType());
        JSONObject card = JSON.parseObject(JSON.parseObject(saved.get(0).getContent()).getString("shareOrder"));
        assertEquals("SO202612050004", card.getString("order_num"));
        assertEquals("代收快递", card.getString("goods_name"));
        // the chat shows it as sent (no unread dot), with the order's fields, and opens the order
        ChatActivity shown = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ListView cards = shown.findViewById(R.id.chat_content_list);
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals(View.GONE, row.findViewById(R.id.unread_img_view).getVisibility());
        assertEquals("订单号：SO202612050004", ((TextView) row.findViewById(R.id.order_num)).getText().toString());
        row.findViewById(R.id.chat_warp_view).performClick();
        // Clicking the card opens the page for its order id.
        assertTrue(shadowOf(shown).getNextStartedActivity().getStringExtra("url").endsWith("orderId=SO202612050004"));

        // an order changed elsewhere is shown after the app's refresh broadcast
        backend.table("meOrders").getJSONObject(2).put("status", 5);
        activity.sendBroadcast(new Intent("OREDER_REFRESH"));
        await(() -> list.getAdapter().getCount() == 10 && "已取消".equals(((TextView) list.getAdapter()
                .getView(1, null, list).findViewById(R.id.tv_order_status)).getText().toString()));
    }

    @Test
    public void incomeListsTheProvidersMonthsAndAMonthOpensItsStatistics() {
        MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        ListView months = income.findViewById(R.id.income_list);
        // Two months are expected, and each row is compared as its texts joined by spaces.
        await(() -> months.getAdapter().getCount() == 2);
        View december = months.getAdapter().getView(0, null, months);
        View october = months.getAdapter().getView(1, null, months);
        assertEquals("2026年12月 手续费：4元 84.0 1 88.0 0 0.0", text(december));
        assertEquals("2026年10月 手续费：0元 0.0 0 0.0 1 15.0", text(october));

        // Order copies are given a createTime inside the statistics month before the row is
        // clicked, so the month's list spans more than one page.
        copies(backend.table("meOrders"), 3, 12, "orderId", "createTime", 1796090400000L);
        months.performItemClick(december, 0, 0);
        // The statistics screen is built from the intent the income screen started, so it gets the
        // chosen month.
        OrderStatistical activity = Robolectric.buildActivity(OrderStatistical.class, shadowOf(income).getNextStartedActivity()).setup().get();
        assertEquals("订单统计(2026年12月)", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        ListView list = list(activity.getWindow().getDecorView());
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals("SO202612050004", orderNum(list, 0));
        assertEquals("SO202612030003", orderNum(list, 1));
        pull(activity.findViewById(R.id.pull_refresh_list), true);
        // The month's list holds 10 rows on the first page and 14 after one pull up.
        await(() -> list.getAdapter().getCount() == 14);
    }

    /** The row's texts: month, fee, income, completed orders and amount, refunding orders and amount. */
    private static String text(View row) {
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.time_tv, R.id.fee_tv, R.id.money_tv, R.id.all_order_tv, R.id.all_money_tv, R.id.not_order_tv, R.id.not_money_tv}) {
            // A space goes before every text except the first.
            texts.append(texts.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }
}
