/*
 * Drives the group-buy flows from start to finish under Robolectric against the test backend. The
 * flows covered are filling the cart, changing quantities, selecting and deleting rows, checking
 * out through the confirm screen and its dialog to the cashier, and reading the order lists and an
 * order's detail. Each test builds real activities, clicks their views, and uses await for answers
 * that arrive later. It then checks both what the screens show and what the backend tables hold.
 * The cart helper idles the main looper before taking the list out of the tab fragment, so it only
 * works once the cart tab has been checked.
 */
package com.briretia.weichat.ui.groupBuying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.groupbuy.OrderPayBean;
import com.briretia.weichat.bean.groupbuy.PreOrderBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cart, checkout and order creation, and the order list by status with its detail.
 */
public class GroupBuyingOrderTest extends GroupBuyTest {
    @Test
    public void changesTheCartTotalsTheSelectionAndCreatesTheOrder() {
        choosePickupPoint();
        inCart("s1", 2);
        inCart("s2", 1);
        GroupBuyingMainActivity hub = Robolectric.buildActivity(GroupBuyingMainActivity.class).setup().get();
        ((RadioButton) hub.findViewById(R.id.rb_tab_hopping_art)).setChecked(true);
        // Checking the cart radio button adds the tab fragment; cart() then idles the looper so
        // the fragment's view and its list exist.
        ListView cart = cart(hub);
        // There are two rows for two goods, and the tab badge sums their quantities: 2 + 1 = 3.
        await(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == 2);
        assertEquals("3", ((TextView) hub.findViewById(R.id.main_tab_cart_tv)).getText().toString());

        // getView with no convertView inflates a fresh row bound to position 0, so the click
        // reaches that row's own listener. It raises s1 on the backend from 2 to 3.
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.add_iv).performClick();
        await(() -> cartNum("s1") == 3);
        cart.getAdapter().getView(1, null, cart).findViewById(R.id.reduce_iv).performClick();
        // Reducing s2 from 1 to 0 drops its row, which leaves the s1 row at index 0 showing 3.
        await(() -> cartNum("s2") == 0 && cart.getAdapter().getCount() == 1
                && "3".equals(((TextView) cart.getAdapter().getView(0, null, cart).findViewById(R.id.num_tv)).getText().toString()));
        View row = cart.getAdapter().getView(0, null, cart);
        // Only selected rows count toward the total. Three of s1 at ¥17.10 makes 5.70 each.
        row.findViewById(R.id.select_iv).performClick();
        assertEquals("¥17.10", ((TextView) hub.findViewById(R.id.all_price_tv)).getText().toString());

        hub.findViewById(R.id.pay_tv).performClick();
        // getNextStartedActivity removes the intent from the queue as it returns it, so each
        // started intent can be read only once.
        Intent toConfirm = shadowOf(hub).getNextStartedActivity();
        PreOrderBean preOrder = (PreOrderBean) toConfirm.getSerializableExtra("preOrder");
        assertEquals("17.10", preOrder.getTotalPrice());
        assertEquals(3, preOrder.getCommodityNum());
        assertEquals(1, preOrder.getCommodityType());

        GoodsOrderConfirmActivity confirm = Robolectric.buildActivity(GoodsOrderConfirmActivity.class, toConfirm).setup().get();
        TextView store = confirm.findViewById(R.id.tv_store);
        // The pickup point chosen at the start is loaded after the screen opens, hence the wait.
        await(() -> "自提点：王家村便民超市".equals(store.getText().toString()));
        assertEquals("17.10", ((TextView) confirm.findViewById(R.id.tv_payprice_value)).getText().toString());
        confirm.findViewById(R.id.bt_order).performClick();
        // The order button only opens a confirmation dialog; the order is placed when the dialog's
        // confirm view is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("王家村便民超市", ((TextView) dialog.findViewById(R.id.tv_pickstore_value)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // peek rather than get is used so that the wait does not consume the intent read on the
        // next line.
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent toCashier = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CashierDeskActivity.class.getName(), toCashier.getComponent().getClassName());
        OrderPayBean pay = (OrderPayBean) toCashier.getSerializableExtra("orderpay");
        // The amount to pay is the selected total 17.10 as a double, compared within 0.001.
        assertEquals(17.1, pay.getToPaid(), 0.001);
        // The backend row for the new order is unpaid (status 1) and counts all three units.
        JSONObject order = order("orderNo", pay.getOrderNo());
        assertEquals(1, order.getIntValue("status"));
        assertEquals(3, order.getIntValue("totalCount"));
        // The cart is reloaded once the delete has answered, so the bought row leaves it.
        await(() -> cartNum("s1") == 0 && cart.getAdapter().getCount() == 0);

        // order_status 1 opens the list on its unpaid orders.
        AllOrderActivity unpaid = Robolectric.buildActivity(AllOrderActivity.class, new Intent().putExtra("order_status", "1")).setup().get();
        ListView orders = refreshable(unpaid, R.id.pull_refresh_list);
        // There are four unpaid rows: the three the backend starts with, which
        // listsOrdersByStatusAndPagesThem also counts on its unpaid tab, plus the order just
        // placed, which is listed first.
        await(() -> orders.getAdapter().getCount() == 4);
        View first = orders.getAdapter().getView(0, null, orders);
        assertEquals("订单编号：" + pay.getOrderNo(), ((TextView) first.findViewById(R.id.oder_number_tv)).getText().toString());
        assertEquals("待付款", ((TextView) first.findViewById(R.id.oder_state_tv)).getText().toString());
    }

    @Test
    public void aTapOnTheNextRowWhileTheFirstIsBeingRemovedChangesThatRow() throws Exception {
        // Each good is in the cart once, so a single reduce empties the first row.
        inCart("s1", 1);
        inCart("s2", 1);
        GroupBuyingMainActivity hub = Robolectric.buildActivity(GroupBuyingMainActivity.class).setup().get();
        ((RadioButton) hub.findViewById(R.id.rb_tab_hopping_art)).setChecked(true);
        ListView cart = cart(hub);
        await(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == 2);
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.reduce_iv).performClick();
        // This waits on the backend alone. Nothing here runs the main looper, so the adapter still
        // shows both rows while the backend already holds s1 at 0.
        while (cartNum("s1") != 0) {
            Thread.sleep(10);
        }
        // The extra pause lets the reply to the reduce arrive and wait on the main looper before
        // the next tap.
        Thread.sleep(300);
        // the first reply is queued, not yet handled, when the second row is tapped
        cart.getAdapter().getView(1, null, cart).findViewById(R.id.add_iv).performClick();
        // Row 1 of the stale adapter is still s2, so the tap must raise s2 from 1 to 2 and leave
        // s1 alone. Once the queued reply is handled, only the s2 row remains, showing 2.
        await(() -> cartNum("s2") == 2 && cart.getAdapter().getCount() == 1
                && "2".equals(((TextView) cart.getAdapter().getView(0, null, cart).findViewById(R.id.num_tv)).getText().toString()));
    }

    @Test
    public void selectsAllDeselectsAllAndDeletesInEditMode() {
        choosePickupPoint();
        inCart("s1", 1);
        inCart("s2", 2);
        GroupBuyingMainActivity hub = Robolectric.buildActivity(GroupBuyingMainActivity.class).setup().get();
        ((RadioButton) hub.findViewById(R.id.rb_tab_hopping_art)).setChecked(true);
        ListView cart = cart(hub);
        await(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == 2);
        TextView total = hub.findViewById(R.id.all_price_tv);
        hub.findViewById(R.id.pay_tv).performClick();
        // Nothing is selected when the cart loads, so paying starts no activity.
        assertNull(shadowOf(hub).getNextStartedActivity());

        // The first tap selects both rows: 5.70 + 2 × 4.40 = 14.50, with the s2 price following
        // from the s1 price in the checkout test. The second tap clears the selection back to
        // 0.00.
        hub.findViewById(R.id.ll_all_selected).performClick();
        assertEquals("¥14.50", total.getText().toString());
        hub.findViewById(R.id.ll_all_selected).performClick();
        assertEquals("¥0.00", total.getText().toString());

        // Edit mode replaces the checkout bar with the delete bar, which has its own select-all.
        hub.findViewById(R.id.edit_tv).performClick();
        assertTrue(hub.findViewById(R.id.delet_rl).isShown());
        hub.findViewById(R.id.ll_all_selected_delete).performClick();
        hub.findViewById(R.id.delet_tv).performClick();
        // Deleting empties both the list and the backend cart table, and the screen goes back from
        // the delete bar to the checkout bar.
        await(() -> cart.getAdapter().getCount() == 0);
        assertEquals(0, backend.table("groupbuy_carts").size());
        assertTrue(hub.findViewById(R.id.jiesuang_rl).isShown());
    }

    @Test
    public void buyingNowLeavesTheCartAsItIs() {
        choosePickupPoint();
        inCart("s1", 1);
        GroupBuyingMainActivity hub = Robolectric.buildActivity(GroupBuyingMainActivity.class).setup().get();
        ((RadioButton) hub.findViewById(R.id.rb_tab_hopping_art)).setChecked(true);
        ListView cart = cart(hub);
        await(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == 1);
        // The cart is left in edit mode, so the final checks show the hub returning to its
        // checkout bar after an order it did not start.
        hub.findViewById(R.id.edit_tv).performClick();

        // This buys s3 directly from its detail screen, without going through the cart.
        GroupBuyGoodDetialActivity detail = Robolectric.buildActivity(GroupBuyGoodDetialActivity.class,
                new Intent().putExtra("id", "s3")).setup().get();
        await(() -> ((TextView) detail.findViewById(R.id.tv_name)).getText().length() > 0);
        detail.findViewById(R.id.tv_buy).performClick();
        GoodsOrderConfirmActivity confirm = Robolectric.buildActivity(GoodsOrderConfirmActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        await(() -> ((TextView) confirm.findViewById(R.id.tv_store)).getText().length() > 0);
        confirm.findViewById(R.id.bt_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        OrderPayBean pay = (OrderPayBean) shadowOf(confirm).getNextStartedActivity().getSerializableExtra("orderpay");
        // The order is one s3 at 3.10.
        assertEquals(3.1, pay.getToPaid(), 0.001);
        // After the buy-now order, the hub goes back to the checkout bar, yet its cart keeps the
        // single s1 row at quantity 1.
        await(() -> hub.findViewById(R.id.jiesuang_rl).isShown());
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals(1, cartNum("s1"));
        detail.finish();
    }

    /**
     * The tab change's fragment transaction is pending on the main looper until it is idled. The
     * fragment is found by the tag made from the radio button id, and the ListView inside
     * PullToRefreshListView is the one holding the adapter.
     */
    private static ListView cart(GroupBuyingMainActivity hub) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View tab = hub.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_hopping_art)).getView();
        return ((PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void listsOrdersByStatusAndPagesThem() {
        // order_status 0 opens the list on all orders.
        AllOrderActivity activity = Robolectric.buildActivity(AllOrderActivity.class, new Intent().putExtra("order_status", "0")).setup().get();
        ListView list = refreshable(activity, R.id.pull_refresh_list);
        // The first page holds 10 orders, and the first row shows the closed state.
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals("已关闭", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.oder_state_tv)).getText().toString());
        // Pulling up loads the next page and appends it: 10 + 2 = 12.
        pullUp(activity.findViewById(R.id.pull_refresh_list));
        await(() -> list.getAdapter().getCount() == 12);

        // Each pair is a tab view and the row count expected after clicking it. The all tab goes
        // back to a first page of 10 rather than the 12 loaded before.
        int[][] tabs = {{R.id.not_pay_tv, 3}, {R.id.not_get_goods_tv, 5}, {R.id.already_tv, 3}, {R.id.all_order_tv, 10}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            assertTrue(activity.findViewById(tab[0]).isSelected());
            await(() -> list.getAdapter().getCount() == tab[1]);
        }
        activity.findViewById(R.id.not_pay_tv).performClick();
        await(() -> list.getAdapter().getCount() == 3);
        // Pulling down reloads from the first page and replaces the rows, so the count stays 3
        // rather than growing.
        pullDown(activity.findViewById(R.id.pull_refresh_list));
        await(() -> list.getAdapter().getCount() == 3);
        // An item click at list position 2 opens the detail screen with that row's order id, o1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsOrderDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o1", detail.getStringExtra("orderId"));
    }

    @Test
    public void showsAnOrderAndPaysItWhileUnpaid() throws Exception {
        // o1 is an unpaid order of this user, worth 11.5 across two lines.
        GoodsOrderDetialActivity activity = Robolectric.buildActivity(GoodsOrderDetialActivity.class, new Intent().putExtra("orderId", "o1")).setup().get();
        TextView status = activity.findViewById(R.id.tv_order_status);
        await(() -> "等待付款".equals(status.getText().toString()));
        assertEquals("自提点：王家村便民超市", ((TextView) activity.findViewById(R.id.tv_store)).getText().toString());
        assertEquals("11.5", ((TextView) activity.findViewById(R.id.tv_payprice_value)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_cart)).getAdapter().getCount());
        activity.findViewById(R.id.bt_pay).performClick();
        OrderPayBean pay = (OrderPayBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("orderpay");
        assertEquals("GB20261200001", pay.getOrderNo());
        assertEquals(11.5, pay.getToPaid(), 0.001);

        // This calls the backend's WeChat notify endpoint directly and marks the order paid. A
        // freshly built detail screen then reads the new status.
        new java.net.URL(backend.baseUrl() + "wxpay_notify?orderNo=GB20261200001").openStream().close();
        GoodsOrderDetialActivity paid = Robolectric.buildActivity(GoodsOrderDetialActivity.class, new Intent().putExtra("orderId", "o1")).setup().get();
        TextView paidStatus = paid.findViewById(R.id.tv_order_status);
        await(() -> "待提货".equals(paidStatus.getText().toString()));
        // Once the order is paid, the pay button is hidden.
        assertEquals(View.GONE, paid.findViewById(R.id.bt_pay).getVisibility());
    }

    @Test
    public void anotherUsersOrderIsNotShown() {
        // o13 is not this user's order: the screen shows the not-found toast and keeps the pay
        // button hidden.
        GoodsOrderDetialActivity activity = Robolectric.buildActivity(GoodsOrderDetialActivity.class, new Intent().putExtra("orderId", "o13")).setup().get();
        await(() -> "订单不存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.bt_pay).getVisibility());
    }
}
