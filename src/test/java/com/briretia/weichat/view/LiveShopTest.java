/*
 * Opens a live room for live id 101, taps its shop button and drives the shop dialog's goods list
 * through the add-to-cart dialog. addToCart taps a row's add button, takes the newest dialog as
 * the quantity picker, presses its plus child a given number of times and confirms. The shop
 * dialog's badge and the backend's cart table then show what was accepted. The two adds must run
 * in this order, so the second meets the stock the first already took.
 */
package com.briretia.weichat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.AppTest;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.live.LiveChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room's shop, opened from the room's shop button: its goods, and goods put into the cart
 * in a chosen quantity within stock.
 */
public class LiveShopTest extends AppTest {
    /**
     * Reads a TextView inside a dialog as a plain string; the id must name a TextView or the cast
     * fails.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog addToCart(Dialog shop, ListView goods, int row, int plus) {
        // The row view is built afresh from the adapter instead of being found on screen, which is
        // enough to reach its add button's click listener.
        goods.getAdapter().getView(row, null, goods).findViewById(R.id.tv_add).performClick();
        // The click opens the quantity dialog, so it is the latest dialog only when read right
        // after the click.
        Dialog type = ShadowDialog.getLatestDialog();
        ViewGroup quantity = type.findViewById(R.id.add_sub_view);
        for (int i = 0; i < plus; i++) {
            // Child 2 of the add/sub view is the plus button and child 1 the count, as the test
            // reads them below. In the first add, two presses on top of the starting count give 3,
            // which is the badge afterwards.
            quantity.getChildAt(2).performClick();
        }
        type.findViewById(R.id.rl_addtocart).performClick();
        return type;
    }

    @Test
    public void listsTheRoomsGoodsAndAddsThemToTheCart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChatActivity.class).putExtra("liveId", "101");
        LiveChatActivity room = Robolectric.buildActivity(LiveChatActivity.class, intent).setup().get();
        await(() -> room.findViewById(R.id.live_shop) != null);
        room.findViewById(R.id.live_shop).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        ListView goods = ((PullToRefreshListView) shop.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The goods load asynchronously, so the test waits for all three rows before reading a
        // title; the badge starts at 0.
        await(() -> goods.getAdapter().getCount() == 3);
        assertEquals("0", text(shop, R.id.tv_badge));
        assertEquals("土鸡蛋", ((TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_goods_title)).getText().toString());

        Dialog type = addToCart(shop, goods, 0, 2);
        assertEquals("库存数：5", text(type, R.id.tv_stock));
        await(() -> "3".equals(text(shop, R.id.tv_badge)));
        assertFalse(type.isShowing());

        // more than the stock left: refused, the cart stays as it was
        Dialog again = addToCart(shop, goods, 0, 2);
        // Stock is 5 with 3 already in the cart, so another 3 would make 6: the add is refused
        // with a toast and the badge keeps 3.
        await(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", text(shop, R.id.tv_badge));
        ViewGroup quantity = again.findViewById(R.id.add_sub_view);
        for (int i = 0; i < 3; i++) {
            quantity.getChildAt(2).performClick();
        }
        // Three more presses from 3 on the still open picker stop at 5 with a toast naming the
        // limit, so the picker caps the count at the stock itself.
        assertEquals("5", ((TextView) quantity.getChildAt(1)).getText().toString());
        assertEquals("不可超过最大购买数：5", ShadowToast.getTextOfLatestToast());
        again.dismiss();
        // Idling the main looper runs whatever the dismissal queued before the stored cart is
        // read, and its amount is still 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, backend.table("meLiveCarts").getJSONObject(0).getIntValue("amount"));
    }
}
