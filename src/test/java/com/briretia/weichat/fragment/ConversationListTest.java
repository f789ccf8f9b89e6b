/*
 * Drives the messages tab of MainActivity against the local message and friend tables and the
 * backend's label data. seed stores two conversations, the one with OTHER_ID being newer. shown
 * waits until both rows are drawn. names, row, menu and pick read and act on the visible rows, so
 * tests compare the order of names after each action. Label tests first start the chat service
 * with runStartedCoreService; labels from the server then replace their members' rows with a label
 * row.
 */
package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.briretia.weichat.MsgTest;
import com.briretia.weichat.R;
import com.briretia.weichat.adapter.MessageLabelEvent;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.LabelDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.message.ChatActivity;
import com.briretia.weichat.xmpp.CoreService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ConversationListTest extends MsgTest {
    private MainActivity seededList() {
        seed();
        return openMessages();
    }

    private static void seed() {
        // Times are in seconds; the OTHER_ID message is 100 s newer, so its row is listed first
        // until a pin changes the order.
        long now = System.currentTimeMillis() / 1000;
        stored("10086003", 1, "明天赶集", null, now - 100);
        stored(OTHER_ID, 1, "快递到了", null, now);
    }

    /** The list once it shows the seeded conversations. */
    private static ListView shown(MainActivity activity) {
        ListView list = list(activity);
        // Rows load asynchronously, so each poll settles the list before comparing the whole name
        // string, which checks order as well as presence.
        await(() -> {
            settle(list);
            return names(list).equals("李站长;张三;");
        });
        return list;
    }

    /** The names of the conversation rows, top down. */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nick_name_tv);
            // Rows without a visible nickname view, such as label rows, are skipped, so the string
            // lists only conversation rows, each followed by a semicolon.
            if (name != null && name.isShown()) {
                names.append(name.getText()).append(';');
            }
        }
        return names.toString();
    }

    /** Long-presses the row and picks the menu item. */
    private static void menu(ListView list, View row, int item) {
        int position = list.getPositionForView(row);
        // Calls the long-click listener with the row's adapter position and id, as a real long
        // press would, then picks from the popup it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        pick(list, item);
    }

    private static void pick(ListView list, int item) {
        // The menu is read as the application's latest ListPopupWindow; the test fails at once if
        // it is not showing, and the list is settled after the click so names sees the new order.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        popup.performItemClick(item);
        settle(list);
    }

    @Test
    public void pinsAndUnpinsAConversation() {
        MainActivity activity = seededList();
        ListView list = shown(activity);
        assertEquals("李站长;张三;", names(list));

        // Item 0 toggles pinning: the first pick moves the older conversation to the top and
        // stores a nonzero top time on its friend row, and the second sets it back to 0 and
        // restores time order.
        menu(list, row(list, "张三"), 0);
        assertEquals("张三;李站长;", names(list));
        assertNotEquals(0, FriendDao.getInstance().getFriend(USER_ID, "10086003").getTopTime());

        menu(list, row(list, "张三"), 0);
        assertEquals("李站长;张三;", names(list));
        assertEquals(0, FriendDao.getInstance().getFriend(USER_ID, "10086003").getTopTime());
    }

    @Test
    public void deletesAConversationWithItsMessagesAndUnreadCount() {
        MainActivity activity = seededList();
        ListView list = shown(activity);
        // Tab 2 carries the unread total: two unread messages show 消息 2, and deleting one
        // conversation lowers it to 消息 1.
        assertEquals("消息 2", ((android.support.design.widget.TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).getText().toString());

        menu(list, row(list, "李站长"), 1);
        assertEquals("张三;", names(list));
        Friend friend = FriendDao.getInstance().getFriend(USER_ID, OTHER_ID);
        // Deleting keeps the friend row but empties its last content and unread count and removes
        // its stored messages.
        assertEquals("", friend.getContent());
        assertEquals(0, friend.getUnReadNum());
        assertTrue(ChatMessageDao.getInstance().getMessages(USER_ID, OTHER_ID).isEmpty());
        assertEquals("消息 1", ((android.support.design.widget.TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).getText().toString());
        // the list read from the database again leaves it out
        EventBus.getDefault().post(new MessageLabelEvent(false));
        // Both refresh paths, the label event and the update broadcast, are fired so that neither
        // brings the deleted row back.
        activity.sendBroadcast(new Intent("com.briretia.weichat.action.msg_ui_update"));
        settle(list);
        assertEquals("张三;", names(list));
    }

    @Test
    public void labelsComeFromTheServerAndTakeTheirMembersOutOfTheList() {
        // started on the home tab, the chat signs in before the messages tab is first shown
        seed();
        MainActivity activity = openHome();
        runStartedCoreService();
        ListView list = list(showMessages(activity));
        // the empty label is dropped; the other one's member sits in the label's row
        await(() -> LabelDao.getInstance().getAllLabels(USER_ID).size() == 1);
        settle(list);
        // The one remaining label holds the OTHER_ID conversation, so only the other conversation
        // is listed as a plain row and the label's avatar strip holds one item.
        assertEquals("家人", LabelDao.getInstance().getAllLabels(USER_ID).get(0).getGroupName());
        assertEquals("张三;", names(list));
        View labelRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(R.id.label_ll);
            if (label != null && label.isShown()) {
                labelRow = label;
                assertEquals("家人", ((TextView) label.findViewById(R.id.label_tv)).getText().toString());
            }
        }
        assertEquals(1, ((android.support.v7.widget.RecyclerView) labelRow.findViewById(R.id.label_hlv)).getAdapter().getItemCount());

        // Picking item 0 on the label row deletes the label on the server, leaving one entry in
        // friendGroups, then empties the local label table, so the member's own row returns.
        labelRow.performLongClick();
        pick(list, 0);
        await(() -> backend.table("friendGroups").size() == 1);
        await(() -> LabelDao.getInstance().getAllLabels(USER_ID).isEmpty());
        settle(list);
        assertEquals("李站长;张三;", names(list));
    }

    @Test
    public void searchesTheChatHistory() {
        long now = System.currentTimeMillis() / 1000;
        stored(OTHER_ID, 1, "周六开会", null, now - 50);
        MainActivity activity = seededList();
        ListView list = shown(activity);
        // Search matches stored message text: only the conversation holding the word is listed,
        // and its row shows the matching message rather than the newest one.
        EditText search = fragment(activity).getView().findViewById(R.id.search_edit);
        search.setText("开会");
        settle(list);
        assertEquals("李站长;", names(list));
        assertEquals("周六开会", ((TextView) row(list, "李站长").findViewById(R.id.content_tv)).getText().toString());

        // Clearing the text brings back the full list in its time order.
        search.setText("");
        settle(list);
        assertEquals("李站长;张三;", names(list));
    }

    @Test
    public void offlineATapOffersToConnectByHand() {
        // no labels, so the signed-in list keeps 李站长's row
        backend.table("friendGroups").clear();
        MainActivity activity = seededList();
        ListView list = shown(activity);
        TextView title = fragment(activity).getView().findViewById(R.id.tv_title_center);
        // Before the chat service runs the title shows the connecting text; the record of services
        // started so far is cleared before the tap.
        assertEquals("连接中…", title.getText().toString());
        shadowOf(activity.getApplication()).clearStartedServices();

        View row = row(list, "李站长");
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        // Offline, a tap starts no activity and shows a dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog frame = ShadowDialog.getLatestDialog();
        assertTrue(frame.isShowing());
        frame.findViewById(R.id.confirm_tv).performClick();
        // the chat service is not running, so the app starts it with the user's account
        runStartedCoreService();
        assertEquals("消息", title.getText().toString());

        // Once connected, the same tap opens ChatActivity with the friend and the unread count (1
        // here) as new_msg_number, and resets the stored unread count to 0.
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(OTHER_ID, ((Friend) chat.getSerializableExtra("friend")).getUserId());
        assertEquals(1, chat.getIntExtra("new_msg_number", -1));
        assertEquals(0, FriendDao.getInstance().getFriend(USER_ID, OTHER_ID).getUnReadNum());
        assertFalse(CoreService.class.getName().isEmpty());
    }

    @Test
    public void thePlusMenuAndTheAvatarsOpenTheirScreens() {
        // Adds a conversation with account 10000 stored at time 10, so its row sorts below the
        // seeded ones.
        stored("10000", 1, "系统通知", null, 10);
        MainActivity activity = seededList();
        View view = fragment(activity).getView();
        // Each pair is the name of a view id in the plus-menu popup and the simple name of the
        // activity it must start; ids are resolved by name at run time.
        String[][] menu = {{"add_friends", "UserSearchActivity"}, {"scanning", "QrCodeScanActivity"},
                {"search_public_number", "PublicNumberSearchActivity"}, {"create_group", "SelectContactsActivity"},
                {"near_person", "NearPersonActivity"}, {"receipt_payment", "PaymentActivity"}};
        for (String[] item : menu) {
            view.findViewById(R.id.iv_title_right).performClick();
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(activity.getResources().getIdentifier(item[0], "id", activity.getPackageName())).performClick();
            // Each pick dismisses the popup, so the plus button is clicked again on every pass.
            assertFalse(popup.isShowing());
            assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("." + item[1]));
        }

        ListView list = list(activity);
        settle(list);
        row(list, "李站长").findViewById(R.id.avatar_imgS1).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertTrue(profile.getComponent().getClassName().endsWith(".BasicInfoActivity"));
        assertEquals(OTHER_ID, profile.getStringExtra("userId"));
        // the platform account has no profile
        View platform = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nick_name_tv);
            // The platform row is found by the nickname stored on its friend row, the text its row
            // displays.
            if (name != null && name.isShown() && FriendDao.getInstance().getFriend(USER_ID, "10000").getNickName().equals(name.getText().toString())) {
                platform = list.getChildAt(i);
            }
        }
        platform.findViewById(R.id.avatar_imgS1).performClick();
        // Its avatar starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheErrorBarOpensTheSettings() {
        MainActivity activity = seededList();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the fragment show its error
        // bar, and a click on the bar opens the system settings.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View bar = fragment(activity).getView().findViewById(R.id.net_error_ll);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withLabelsShownSearchHitsOpenAndPinTheirOwnConversation() {
        // These hits are stored at times 50 and 60 s, far older than the seeded messages, so
        // neither is the latest message of its conversation.
        stored(OTHER_ID, 1, "周六开会", null, 50);
        stored("10086003", 1, "开会改到周日", null, 60);
        MainActivity activity = seededList();
        ListView list = shown(activity);
        runStartedCoreService();
        await(() -> LabelDao.getInstance().getAllLabels(USER_ID).size() == 1);
        settle(list);
        // Once labels load, the OTHER_ID conversation moves into the label row and only the other
        // conversation is listed plainly.
        assertEquals("张三;", names(list));
        ((EditText) fragment(activity).getView().findViewById(R.id.search_edit)).setText("开会");
        settle(list);
        // Search lists every matching conversation as a plain row, including one whose member sits
        // in a label.
        assertEquals("李站长;张三;", names(list));

        View first = row(list, "李站长");
        list.performItemClick(first, list.getPositionForView(first), list.getItemIdAtPosition(list.getPositionForView(first)));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTHER_ID, ((Friend) chat.getSerializableExtra("friend")).getUserId());
        // A search hit opens the chat in search mode: isserch is true and jilu_id is 50, the value
        // stored as the matching message's time.
        assertTrue(chat.getBooleanExtra("isserch", false));
        assertEquals(50, chat.getLongExtra("jilu_id", 0));

        // Pinning from the search list pins the conversation of the pressed row and leaves the
        // other one unpinned.
        menu(list, row(list, "张三"), 0);
        assertNotEquals(0, FriendDao.getInstance().getFriend(USER_ID, "10086003").getTopTime());
        assertEquals(0, FriendDao.getInstance().getFriend(USER_ID, OTHER_ID).getTopTime());
    }

    @Test
    public void aLabelsAvatarOpensTheChatAndClearsItsUnreadCount() {
        MainActivity activity = seededList();
        ListView list = shown(activity);
        runStartedCoreService();
        await(() -> LabelDao.getInstance().getAllLabels(USER_ID).size() == 1);
        settle(list);
        android.support.v7.widget.RecyclerView avatars = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(R.id.label_ll);
            if (label != null && label.isShown()) {
                avatars = label.findViewById(R.id.label_hlv);
            }
        }
        // The RecyclerView creates its children only during a layout pass, so the avatar strip is
        // measured and laid out by hand at 480 by 56 pixels before its first child is read.
        avatars.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        avatars.layout(0, 0, 480, 56);
        View avatar = avatars.getChildAt(0);
        // The badge shows the member's one unread message; tapping the avatar opens that chat,
        // clears the count and lowers the tab to 消息 1.
        assertEquals("1", ((TextView) avatar.findViewById(R.id.num_tv)).getText().toString());
        avatar.findViewById(R.id.label_avatar_img).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTHER_ID, ((Friend) chat.getSerializableExtra("friend")).getUserId());
        assertEquals(1, chat.getIntExtra("new_msg_number", -1));
        assertEquals(0, FriendDao.getInstance().getFriend(USER_ID, OTHER_ID).getUnReadNum());
        assertEquals("消息 1", ((android.support.design.widget.TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).getText().toString());
    }
}
