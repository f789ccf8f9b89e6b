package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.ui.me.MyOrderActivity;
import com.briretia.weichat.ui.me.OrderStatistical;
import com.briretia.weichat.ui.message.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The system orders in MyOrderActivity (as buyer and as provider) and the monthly statistics.
 */
public class SystemOrdersTest extends AppTest {
    private static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static String orderNum(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_order_num)).getText().toString();
    }

    private static View fragment(MyOrderActivity activity, Class<?> clazz) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(clazz + " not shown");
    }

    private MyOrderActivity openOrders(int tab) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.my_order_tab)).getTabAt(tab).select();
        return activity;
    }

    @Test
    public void buyerSeesTheirOrdersByStatusAndCallsOrWritesTheSeller() {
        MyOrderActivity activity = openOrders(0);
        View root = fragment(activity, SystemBuyerOrderFragment.class);
        ListView list = list(root);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("SO202612010001", orderNum(list, 0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未付款", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals("¥35.5", ((TextView) row.findViewById(R.id.tv_totalprice)).getText().toString());

        row.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        row.findViewById(R.id.tv_sendsms).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10086002", ((Friend) chat.getSerializableExtra("friend")).getUserId());

        ((TabLayout) root.findViewById(R.id.tab_class)).getTabAt(3).select();
        await(() -> list.getAdapter().getCount() == 1 && orderNum(list, 0).equals("SO202611200002"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("orderId=SO202611200002"));
    }

    @Test
    public void providerSendsAnOrderCardToTheBuyer() throws Exception {
        MyOrderActivity activity = openOrders(1);
        View root = fragment(activity, SystemServerOrderFragment.class);
        ListView list = list(root);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("SO202612050004", orderNum(list, 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_sendsms).performClick();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("10086003", ((Friend) chat.getSerializableExtra("friend")).getUserId());
        List<ChatMessage> saved = ChatMessageDao.getInstance().getMessages(USER_ID, "10086003");
        assertEquals(1, saved.size());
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
        assertTrue(shadowOf(shown).getNextStartedActivity().getStringExtra("url").endsWith("orderId=SO202612050004"));

        // an order changed elsewhere is shown after the app's refresh broadcast
        backend.table("meOrders").getJSONObject(2).put("status", 5);
        activity.sendBroadcast(new Intent("OREDER_REFRESH"));
        await(() -> list.getAdapter().getCount() == 3 && "已取消".equals(((TextView) list.getAdapter()
                .getView(1, null, list).findViewById(R.id.tv_order_status)).getText().toString()));
    }

    @Test
    public void monthlyStatisticsListTheProvidersOrdersOfThatMonth() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStatistical.class).putExtra("time", "1796090400000");
        OrderStatistical activity = Robolectric.buildActivity(OrderStatistical.class, intent).setup().get();
        assertEquals("订单统计(2026年12月)", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        ListView list = list(activity.getWindow().getDecorView());
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("SO202612050004", orderNum(list, 0));
        assertEquals("SO202612030003", orderNum(list, 1));
    }
}
