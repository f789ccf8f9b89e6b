/*
 * Exercises the messages tab of MainActivity against a local XMPP chat server and the fake
 * backend. Incoming one-to-one and room messages must become rows with their content and unread
 * counts, and quick replies from a row must go out over XMPP and be stored locally. The connection
 * state must also show in the tab's title. Each test opens the tab and runs the CoreService start
 * that the activity requested whenever it needs to be signed in. It then polls the list, calling
 * settle on each attempt, until the expected row appears. The Before method empties friendGroups
 * so that every conversation keeps a row of its own.
 */
package com.briretia.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MsgTest;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.MainActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import android.content.Intent;
import com.briretia.weichat.xmpp.CoreService;
import com.briretia.weichat.xmpp.XmppConnectionManager;
import static org.robolectric.Shadows.shadowOf;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageFragmentTest extends MsgTest {
    /** No labels: signed in, 李站长's conversation keeps a row of its own. */
    @org.junit.Before
    public void noLabels() {
        backend.table("friendGroups").clear();
    }

    @Test
    public void aMessageFromAnotherAccountShowsWithItsUnreadCount() throws Exception {
        MainActivity activity = openMessages();
        // Robolectric does not run started services by itself, so without this step the app never
        // signs in to the chat server.
        runStartedCoreService();
        TextView title = fragment(activity).getView().findViewById(R.id.tv_title_center);
        assertEquals("消息", title.getText().toString());

        // A second connection signed in as OTHER_ID sends the message and disconnects straight
        // away, so delivery cannot depend on the sender staying online.
        XMPPTCPConnection other = connect(OTHER_ID);
        send(other, USER_ID, 1, "今晚开会", null);
        other.disconnect();
        ListView list = list(activity);
        // The row exists only once the message has been received and stored, so the list is
        // settled and searched again on each poll.
        await(() -> {
            settle(list);
            return row(list, "李站长") != null;
        });
        View row = row(list, "李站长");
        assertEquals("今晚开会", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.num_tv)).getText().toString());
        // The third tab's label is expected to carry the total unread count after a space.
        assertEquals("消息 1", ((android.support.design.widget.TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).getText().toString());
    }

    @Test
    public void aQuickReplyGoesThroughTheChatServer() throws Exception {
        // The seeded message's time is given in seconds; marking it read afterwards leaves the row
        // without a count, which is why num_tv is INVISIBLE below.
        stored(OTHER_ID, 1, "明早几点出发", null, System.currentTimeMillis() / 1000);
        FriendDao.getInstance().markUserMessageRead(USER_ID, OTHER_ID);
        XMPPTCPConnection other = connect(OTHER_ID);
        List<String> received = new CopyOnWriteArrayList<>();
        // Smack calls this listener on its own threads, so bodies go into a CopyOnWriteArrayList
        // that the polling test thread also reads.
        other.addAsyncStanzaListener(stanza -> received.add(((Message) stanza).getBody()), StanzaTypeFilter.MESSAGE);
        MainActivity activity = openMessages();
        runStartedCoreService();
        ListView list = list(activity);
        await(() -> {
            settle(list);
            return row(list, "李站长") != null;
        });
        View row = row(list, "李站长");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.num_tv).getVisibility());
        // The reply icon opens a dialog; the text typed into verify_et is sent when confirm_tv is
        // clicked.
        row.findViewById(R.id.replay_iv).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.verify_et)).setText("七点");
        verify.findViewById(R.id.confirm_tv).performClick();

        await(() -> !received.isEmpty());
        // The XMPP body is a JSON object, and the reply carries its content, the user as sender
        // and type 1, the same type the incoming text used.
        JSONObject body = JSON.parseObject(received.get(0));
        assertEquals("七点", body.getString("content"));
        assertEquals(USER_ID, body.getString("fromUserId"));
        assertEquals(1, body.getIntValue("type"));
        other.disconnect();
        // Counting the matching messages shows the reply was stored exactly once with the user as
        // sender.
        assertEquals(1, ChatMessageDao.getInstance().getMessages(USER_ID, OTHER_ID).stream()
                .filter(m -> "七点".equals(m.getContent()) && USER_ID.equals(m.getFromUserId())).count());
        // The conversation's last content and the row's content text both switch to the reply.
        assertEquals("七点", FriendDao.getInstance().getFriend(USER_ID, OTHER_ID).getContent());
        settle(list);
        assertEquals("七点", ((TextView) row(list, "李站长").findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void offlineAQuickReplyIsRefused() {
        // This test never runs CoreService, so no chat connection exists; the reply click shows a
        // toast instead of a dialog, and only the seeded message stays stored.
        stored(OTHER_ID, 1, "在吗", null, System.currentTimeMillis() / 1000);
        FriendDao.getInstance().markUserMessageRead(USER_ID, OTHER_ID);
        MainActivity activity = openMessages();
        ListView list = list(activity);
        await(() -> {
            settle(list);
            return row(list, "李站长") != null;
        });
        row(list, "李站长").findViewById(R.id.replay_iv).performClick();
        assertEquals("聊天服务器已断开", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ChatMessageDao.getInstance().getMessages(USER_ID, OTHER_ID).size());
    }

    @Test
    public void aTextThatBeginsWithABraceShowsAsItIs() {
        // The row must show this content unchanged even though it starts with a brace.
        stored(OTHER_ID, 1, "{笑}大家好", null, System.currentTimeMillis() / 1000);
        ListView list = list(openMessages());
        await(() -> {
            settle(list);
            return row(list, "李站长") != null;
        });
        assertEquals("{笑}大家好", ((TextView) row(list, "李站长").findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsInTheTitle() {
        // The backend now holds a different password, so the chat sign-in is expected to fail with
        // the title text asserted below.
        backend.table("users").getJSONObject(0).put("password", "wrong");
        MainActivity activity = openMessages();
        // Services started while the tab was opening are dropped, so the loop below sees only what
        // the title click starts.
        shadowOf(activity.getApplication()).clearStartedServices();
        TextView title = fragment(activity).getView().findViewById(R.id.tv_title_center);
        title.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        Intent start = null;
        // Other services may be started too, so starts are taken one at a time, each after waiting
        // for it, until one targets CoreService.
        while (start == null || !start.getComponent().getClassName().endsWith("CoreService")) {
            await(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
            start = shadowOf(activity.getApplication()).getNextStartedService();
        }
        // Robolectric does not run the service on its own, so it is built from that intent and its
        // start command is run by hand.
        Robolectric.buildService(CoreService.class, start).create().startCommand(0, 1);
        await(() -> "密码错误".equals(title.getText().toString()));
        // The static connection state must also end offline, not just the title.
        assertEquals(XmppConnectionManager.STATE_OFFLINE, XmppConnectionManager.mXMPPCurrentState);
    }

    @Test
    public void connectingByHandWhileTheServiceRunsSignsInAgain() {
        MainActivity activity = openMessages();
        runStartedCoreService();
        TextView title = fragment(activity).getView().findViewById(R.id.tv_title_center);
        // Logging out while the service runs must switch the title to its not-connected text.
        XmppConnectionManager.getInstance().logout();
        await(() -> "消息(未连接)".equals(title.getText().toString()));

        // Confirming the title's dialog asks for CoreService again; running that start must sign
        // in again and restore the plain title.
        title.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        runStartedCoreService();
        await(() -> "消息".equals(title.getText().toString())); // the title follows the sign-in on the main thread
    }

    /** A group conversation of the user, by its room's jid. */
    private static Friend group(String roomJid) {
        Friend group = new Friend();
        group.setOwnerId(USER_ID);
        group.setUserId(roomJid);
        // Rows are found by this nick name.
        group.setNickName("村务群");
        group.setRoomFlag(1);
        return group;
    }

    @Test
    public void aGroupConversationOpensTheGroupChatAndAClosedGroupRefusesQuickReplies() {
        Friend group = group("room-jid-1");
        // With this groupStatus, the reply icon shows a dialog with the text asserted below
        // instead of a reply box.
        group.setGroupStatus(2);
        group.setContent("明天开会");
        group.setType(1);
        FriendDao.getInstance().createOrUpdateFriend(group);
        MainActivity activity = openMessages();
        runStartedCoreService();
        ListView list = list(activity);
        await(() -> {
            settle(list);
            return row(list, "村务群") != null;
        });
        View row = row(list, "村务群");
        row.findViewById(R.id.replay_iv).performClick();
        assertEquals("该群已解散", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString());

        // performItemClick takes the row's position and id, and both are looked up from the row
        // view itself.
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertTrue(chat.getComponent().getClassName().endsWith(".MucChatActivity"));
        // The group chat receives the room's local id as userId together with its nick name.
        assertEquals("room-jid-1", chat.getStringExtra("userId"));
        assertEquals("村务群", chat.getStringExtra("nickName"));
    }

    @Test
    public void aGroupMessageArrivesInItsRoomAndAQuickReplyReachesTheRoom() throws Exception {
        FriendDao.getInstance().createOrUpdateFriend(group("village-room"));
        MainActivity activity = openMessages();
        runStartedCoreService();
        XMPPTCPConnection other = connect(OTHER_ID);
        // The room's full address is the group's stored id at the localhost conference service, so
        // the group row keeps only the room name.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(other).getMultiUserChat("village-room@conference.localhost");
        room.join(OTHER_ID);
        List<String> received = new CopyOnWriteArrayList<>();
        room.addMessageListener(message -> received.add(String.valueOf(message.getBody())));
        room.sendMessage(body(1, "明天开会", null));
        ListView list = list(activity);
        await(() -> {
            settle(list);
            // The group row may show before any message arrives, so the wait also requires the
            // count "1".
            return row(list, "村务群") != null && "1".equals(((TextView) row(list, "村务群").findViewById(R.id.num_tv)).getText().toString());
        });
        assertEquals("明天开会", ((TextView) row(list, "村务群").findViewById(R.id.content_tv)).getText().toString());

        row(list, "村务群").findViewById(R.id.replay_iv).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.verify_et)).setText("好的");
        verify.findViewById(R.id.confirm_tv).performClick();
        // Room members also receive their own messages back, so the wait looks for any body that
        // contains the reply rather than the first body.
        await(() -> received.stream().anyMatch(b -> b.contains("好的")));
        // Two messages are stored for the room: the incoming one and the reply.
        assertEquals(2, ChatMessageDao.getInstance().getMessages(USER_ID, "village-room").size());
        other.disconnect();
    }

    @Test
    public void aRoomJoinedFromALiveCardWhileSignedInGetsItsMembersMessages() throws Exception {
        // The live card is clicked on the home tab after sign-in, and the click is expected to
        // create a room conversation whose local id is jidlive101.
        MainActivity activity = openHome();
        runStartedCoreService();
        View card = activity.findViewById(R.id.ll_live1);
        await(card::isShown);
        card.performClick();
        await(() -> FriendDao.getInstance().getFriend(USER_ID, "jidlive101") != null);
        XMPPTCPConnection other = connect(OTHER_ID);
        MultiUserChat room = MultiUserChatManager.getInstanceFor(other).getMultiUserChat("jidlive101@conference.localhost");
        room.join(OTHER_ID);
        room.sendMessage(body(1, "开播了", null));
        ListView list = list(showMessages(activity));
        // The row's name is whatever nick the app stored for the room, so it is read back instead
        // of being fixed in the test.
        String name = FriendDao.getInstance().getFriend(USER_ID, "jidlive101").getNickName();
        await(() -> {
            settle(list);
            return row(list, name) != null && "开播了".equals(((TextView) row(list, name).findViewById(R.id.content_tv)).getText().toString());
        });
        other.disconnect();
    }

    @Test
    public void messagesSentWhileSignedOutArriveOnSignIn() throws Exception {
        // Both messages are sent while the user has no connection; they must be delivered on
        // sign-in, which gives the count "2" and two stored messages.
        XMPPTCPConnection other = connect(OTHER_ID);
        send(other, USER_ID, 1, "第一条", null);
        send(other, USER_ID, 1, "第二条", null);
        other.disconnect();
        MainActivity activity = openMessages();
        runStartedCoreService();
        ListView list = list(activity);
        await(() -> {
            settle(list);
            View row = row(list, "李站长");
            return row != null && "2".equals(((TextView) row.findViewById(R.id.num_tv)).getText().toString());
        });
        assertEquals(2, ChatMessageDao.getInstance().getMessages(USER_ID, OTHER_ID).size());
    }
}
