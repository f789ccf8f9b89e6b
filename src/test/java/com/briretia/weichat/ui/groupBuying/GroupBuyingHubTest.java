/*
 * Tests the group-buy hub with its home, cart and me tabs, choosing a pickup point from the list
 * or by address search, the goods detail, and the search screen with its history. Most tests first
 * choose pickup point p1 through the base class, because screens that list goods need it; the
 * pickup tests start without one. Every check goes through views, started intents, toasts,
 * broadcasts or the backend tables, so each effect is confirmed both where the user sees it and
 * where it is stored. Asynchronous replies are awaited on the view or table they change, never
 * assumed to have landed.
 */
package com.briretia.weichat.ui.groupBuying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.area.MyPickPoint;
import com.briretia.weichat.bean.groupbuy.GroupBuyGoods;
import com.briretia.weichat.bean.groupbuy.PreOrderBean;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.sp.CommonSp;
import com.briretia.weichat.ui.search.GroupBuySearchActivity;
import com.briretia.weichat.ui.share.ShareGoodsNearChatFriend;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The hub and its home tab, the pickup-point chooser, the goods detail, the search and the "me" page.
 */
public class GroupBuyingHubTest extends GroupBuyTest {
    @Test
    public void showsGoodsByCategoryPagesThemAndAddsToTheCart() {
        // The title shows the chosen pickup point's name only after the hub has loaded it.
        choosePickupPoint();
        GroupBuyingMainActivity activity = Robolectric.buildActivity(GroupBuyingMainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title_left);
        await(() -> "王家村便民超市".equals(title.getText().toString()));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tabs arrive with the category reply; index 1 is the first category after the leading
        // tab.
        await(() -> tabs.getTabCount() == 3);
        assertEquals("水果", tabs.getTabAt(1).getText().toString());
        ListView list = refreshable(activity, R.id.pull_refresh_list);
        // The first page holds 20 goods.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // This row is built once from item 0 and kept, so its add button is still usable after the
        // paging below.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("高山白菜", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());

        // Pulling up loads the next page, 20 + 3 = 23 rows; pulling down reloads from the first
        // page, back to 20.
        pullUp(activity.findViewById(R.id.pull_refresh_list));
        await(() -> list.getAdapter().getCount() == 23);
        pullDown(activity.findViewById(R.id.pull_refresh_list));
        await(() -> list.getAdapter().getCount() == 20);

        // One tap shows the cart badge with 1 and leaves 1 of shelf s1 in the backend cart.
        row.findViewById(R.id.add_tv).performClick();
        TextView badge = activity.findViewById(R.id.main_tab_cart_tv);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, cartNum("s1"));

        // Tapping the first row opens the detail screen with that row's shelf id in the "id"
        // extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupBuyGoodDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("id"));
    }

    @Test
    public void switchesTabsAndOpensTheCartWhenAsked() {
        choosePickupPoint();
        // The badge takes its starting value from this stored count, so it reads 4 before any
        // reply.
        new CommonSp(RuntimeEnvironment.getApplication(), "ShoppingCart").setValue("ShoppingCartNum", 4);
        GroupBuyingMainActivity activity = Robolectric.buildActivity(GroupBuyingMainActivity.class).setup().get();
        assertEquals("4", ((TextView) activity.findViewById(R.id.main_tab_cart_tv)).getText().toString());

        ((RadioButton) activity.findViewById(R.id.rb_tab_me)).setChecked(true);
        // The tab change is committed only when the looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("王村民", ((TextView) activity.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.user_phone_tv)).getText().toString());
        // The unpaid shortcut opens AllOrderActivity with order_status "1".
        activity.findViewById(R.id.not_pay_tv).performClick();
        Intent orders = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("1", orders.getStringExtra("order_status"));
        activity.findViewById(R.id.adress_ll).performClick();
        assertEquals(ChangePickPointActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.go_shoping_tv).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_tab_home)).isChecked());

        // A second hub is only constructed, with no lifecycle step run; the new intent below goes
        // to the running one.
        Robolectric.buildActivity(GroupBuyingMainActivity.class).get();
        // action 2 switches the running hub to the cart tab, whose edit control is then shown.
        activity.onNewIntent(new Intent(activity, GroupBuyingMainActivity.class).putExtra("action", 2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_tab_hopping_art)).isChecked());
        assertTrue(activity.findViewById(R.id.edit_tv).isShown());
    }

    @Test
    public void theMePageComesBackAfterTheScreenIsRecreated() {
        choosePickupPoint();
        // recreate() destroys the hub and builds a new one from its saved state, which must bring
        // back the me page with its data.
        ActivityController<GroupBuyingMainActivity> hub = Robolectric.buildActivity(GroupBuyingMainActivity.class).setup();
        ((RadioButton) hub.get().findViewById(R.id.rb_tab_me)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GroupBuyingMainActivity activity = hub.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("王村民", ((TextView) activity.findViewById(R.id.nick_name_tv)).getText().toString());
        activity.findViewById(R.id.go_shoping_tv).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_tab_home)).isChecked());
    }

    @Test
    public void choosesAPickupPointAndTellsTheHome() {
        NearPickPointActivity activity = Robolectric.buildActivity(NearPickPointActivity.class).setup().get();
        ListView list = refreshable(activity, R.id.pull_refresh_list);
        // No pickup point is set here; the list holds four points.
        await(() -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("李家村服务站", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // The chosen point becomes p2 both locally and in the backend, a broadcast carries it to
        // the home, and the hub is opened.
        list.performItemClick(row, 2, 1);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GroupBuyingMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("p2", UserDao.getInstance().getUserByUserId(USER_ID).getPickupId());
        assertEquals("p2", backendUser().getString("pickupId"));
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("notify_groupbuy_home", told.getAction());
        assertEquals("李家村服务站", ((MyPickPoint) told.getSerializableExtra("pick_store")).getName());
    }

    @Test
    public void changesTheAddressToAPickupPointFoundByItsAddress() {
        NearPickPointActivity activity = Robolectric.buildActivity(NearPickPointActivity.class).setup().get();
        activity.findViewById(R.id.change_pickpoint_tv).performClick();
        Intent toSearch = shadowOf(activity).getNextStartedActivity();
        // The search screen is built from the intent the tap started, so it sees the same extras.
        SearchAdressActivity search = Robolectric.buildActivity(SearchAdressActivity.class, toSearch).setup().get();
        EditText keyword = search.findViewById(R.id.search_ev);
        keyword.setText("村");
        // The search runs from the keyboard's search action, not from a button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.list_view);
        await(() -> found.getAdapter().getCount() == 2);
        // Picking result 1 finishes the search with result code 99.
        found.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        assertEquals(99, shadowOf(search).getResultCode());
        // The result is passed back by hand, because the two activities were built separately.
        shadowOf(activity).receiveResult(toSearch, 99, shadowOf(search).getResultIntent());
        assertEquals("地址：李家村中心路8号", ((TextView) activity.findViewById(R.id.tv_current_address)).getText().toString());
    }

    @Test
    public void aPickupPointThatIsGoneIsNotSet() {
        NearPickPointActivity activity = Robolectric.buildActivity(NearPickPointActivity.class).setup().get();
        ListView list = refreshable(activity, R.id.pull_refresh_list);
        await(() -> list.getAdapter().getCount() == 4);
        // The first pickup point is removed from the backend after the list has loaded, so the row
        // still shows but the server no longer has it.
        backend.table("groupbuy_pickpoints").remove(0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        await(() -> "自提点不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused choice leaves the backend pickup id unset and starts no screen.
        assertTrue(backendUser().getString("pickupId") == null);
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void showsAGoodsDetailAddsItAndBuysItNow() {
        choosePickupPoint();
        // Detail for shelf s2 shows its name, stock state, total and countdown once loaded.
        GroupBuyGoodDetialActivity activity = Robolectric.buildActivity(GroupBuyGoodDetialActivity.class,
                new Intent().putExtra("id", "s2")).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        await(() -> "萝卜".equals(name.getText().toString()));
        assertEquals("有货", ((TextView) activity.findViewById(R.id.tv_inventory)).getText().toString());
        assertEquals("95", ((TextView) activity.findViewById(R.id.goods_allnum_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_coutdown).getVisibility());

        // Adding raises a toast, puts 1 in the backend cart and updates the detail's own badge.
        activity.findViewById(R.id.tv_addcart).performClick();
        await(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cartNum("s2"));
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_badge)).getText().toString());

        // Buy now passes a PreOrderBean holding one entry: shelf s2, quantity 1.
        activity.findViewById(R.id.tv_buy).performClick();
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        PreOrderBean preOrder = (PreOrderBean) confirm.getSerializableExtra("preOrder");
        assertEquals(1, preOrder.getGroupBuyGoodslist().get(0).getNum());
        assertEquals("s2", preOrder.getGroupBuyGoodslist().get(0).getShelf().getId());

        // The share panel opens, sends a JSON card with the shelf id and share type to the chat
        // share screen, and hides on cancel.
        activity.findViewById(R.id.iv_share).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_share_detial).getVisibility());
        activity.findViewById(R.id.ll_share_tofriend).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareGoodsNearChatFriend.class.getName(), share.getComponent().getClassName());
        JSONObject card = JSONObject.parseObject(share.getStringExtra("extra_share_content"));
        assertEquals("s2", card.getString("id"));
        assertEquals("share_goods", card.getString("goodsType"));
        activity.findViewById(R.id.tv_share_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_share_detial).getVisibility());
        activity.finish();
    }

    @Test
    public void leavingAGoodsDetailBeforeItHasLoaded() {
        // Only create() runs, so the loading dialog is up while the request is pending and the
        // screen is destroyed before the reply.
        ActivityController<GroupBuyGoodDetialActivity> detail = Robolectric.buildActivity(GroupBuyGoodDetialActivity.class,
                new Intent().putExtra("id", "s2")).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        detail.destroy();
        // the reply lands on the closed screen
        await(() -> !loading.isShowing());
    }

    @Test
    public void soldOutGoodsAreShownWithoutStockAndCannotBeAdded() {
        // Shelf s29 has no stock, so adding is refused and the backend cart stays at 0.
        GroupBuyGoodDetialActivity activity = Robolectric.buildActivity(GroupBuyGoodDetialActivity.class,
                new Intent().putExtra("id", "s29")).setup().get();
        TextView stock = activity.findViewById(R.id.tv_inventory);
        await(() -> "无货".equals(stock.getText().toString()));
        activity.findViewById(R.id.tv_addcart).performClick();
        await(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cartNum("s29"));
        activity.finish();
    }

    @Test
    public void searchesGoodsAndKeepsTheHistory() {
        GroupBuySearchActivity activity = Robolectric.buildActivity(GroupBuySearchActivity.class,
                new Intent().putExtra("searchkey", "请输入关键字")).setup().get();
        // No search has been made yet, so the history section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_historysearch).getVisibility());
        ((EditText) activity.findViewById(R.id.et_title_center)).setText("瓜");
        activity.findViewById(R.id.tv_title_right).performClick();
        ListView list = refreshable(activity, R.id.list_searchresult);
        // The keyword gives 5 results; adding the first raises the stored cart count to 1 and puts
        // that shelf in the backend cart.
        await(() -> list.getAdapter().getCount() == 5);
        assertTrue(activity.findViewById(R.id.list_searchresult).isShown());
        list.getAdapter().getView(0, null, list).findViewById(R.id.add_tv).performClick();
        String shelf = ((GroupBuyGoods) list.getAdapter().getItem(0)).getShelf().getId();
        await(() -> new CommonSp(RuntimeEnvironment.getApplication(), "ShoppingCart").getValue("ShoppingCartNum", 0) == 1);
        assertEquals(1, cartNum(shelf));

        ((EditText) activity.findViewById(R.id.et_title_center)).setText("榴莲");
        activity.findViewById(R.id.tv_title_right).performClick();
        await(() -> activity.findViewById(R.id.rl_nocontent).isShown());

        // History is newest first: the latest keyword is child 0, and tapping child 1 reruns the
        // earlier search.
        GroupBuySearchActivity again = Robolectric.buildActivity(GroupBuySearchActivity.class).setup().get();
        TagFlowLayout history = again.findViewById(R.id.flowlayout_history);
        assertEquals(2, history.getChildCount());
        assertEquals("榴莲", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(1).performClick();
        ListView again2 = refreshable(again, R.id.list_searchresult);
        await(() -> again2.getAdapter().getCount() == 5);
        // Deleting all history empties it, so the next opening hides the section.
        again.findViewById(R.id.history_deleteail).performClick();
        GroupBuySearchActivity third = Robolectric.buildActivity(GroupBuySearchActivity.class).setup().get();
        assertFalse(third.findViewById(R.id.rl_historysearch).isShown());
    }

    /**
     * Returns the backend users row for USER_ID and fails the test when there is none.
     */
    private JSONObject backendUser() {
        for (Object o : backend.table("users")) {
            if (USER_ID.equals(((JSONObject) o).getString("userId"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError();
    }
}
