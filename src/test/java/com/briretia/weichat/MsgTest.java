package com.briretia.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.fragment.MessageFragment;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.xmpp.CoreService;
import com.briretia.weichat.xmpp.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the messages tab's tests: the chat settings point at the test chat server (prosody on
 * 127.0.0.1:15222, which .ci/run starts), and the connection is dropped after each test.
 */
public abstract class MsgTest extends AppTest {
    protected static final String OTHER_ID = "10086002";
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void pointChatAtTestServer() {
        PreferenceUtils.putString(MyApplication.getContext(), XmppConnectionManager.KEY_XMPP_HOST, "127.0.0.1");
        PreferenceUtils.putString(MyApplication.getContext(), XmppConnectionManager.KEY_XMPP_PORT, "15222");
        XmppConnectionManager.mXMPPCurrentState = XmppConnectionManager.STATE_NONE;
        // the device's media player plays any sound (the tones are 0.2 s)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void dropChat() {
        // the screens go, so their EventBus and chat listeners don't hear the next test
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        XmppConnectionManager.getInstance().logout();
        XmppConnectionManager.mXMPPCurrentState = XmppConnectionManager.STATE_NONE;
    }

    /** MainActivity as it starts, on its home tab. */
    protected MainActivity openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** MainActivity on its messages tab. */
    protected MainActivity openMessages() {
        return showMessages(openHome());
    }

    /** Selects the messages tab. */
    protected static MainActivity showMessages(MainActivity activity) {
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(2).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    protected static MessageFragment fragment(MainActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    /** Runs the chat service MainActivity started (Android would) and waits until it is signed in. */
    protected static void runStartedCoreService() {
        await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return intent != null && CoreService.class.getName().equals(intent.getComponent().getClassName());
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        await(() -> XmppConnectionManager.mXMPPCurrentState == XmppConnectionManager.STATE_AUTHENTICATED);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A second account's own connection to the chat server. */
    protected static XMPPTCPConnection connect(String userId) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userId, "pass-" + userId).setServiceName("localhost")
                .setHost("127.0.0.1").setPort(15222).setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect();
        connection.login();
        return connection;
    }

    /** Sends a chat message as the app sends it: the ChatMessage as JSON in the body. */
    protected static void send(XMPPTCPConnection from, String toUserId, int type, String content, String objectId) throws Exception {
        Message message = new Message(toUserId + "@localhost", Message.Type.chat);
        message.setBody(body(type, content, objectId));
        from.sendStanza(message);
    }

    /** A message's body as the app makes it: the ChatMessage as JSON. */
    protected static String body(int type, String content, String objectId) {
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("content", content);
        body.put("objectId", objectId);
        body.put("fromUserName", "李站长");
        body.put("timeSend", System.currentTimeMillis() / 1000);
        body.put("packetId", java.util.UUID.randomUUID().toString().replace("-", ""));
        return body.toJSONString();
    }

    /** Lets the list's delayed reloads (10 ms, the 1 s throttle) run, and lays the list out. */
    protected static void settle(ListView list) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    /** The list's conversation row with this name, or null. */
    protected static android.view.View row(ListView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.nick_name_tv);
            if (name != null && name.isShown() && nick.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A message from a friend, stored as the app stores one that arrives: the conversation counts it unread. */
    protected static ChatMessage stored(String friendId, int type, String content, String objectId, long timeSend) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setFromUserId(friendId);
        message.setFromUserName(friendId.equals(OTHER_ID) ? "李站长" : "张三");
        message.setToUserId(USER_ID);
        message.setContent(content);
        message.setObjectId(objectId);
        message.setTimeSend(timeSend);
        message.setPacketId(java.util.UUID.randomUUID().toString());
        com.briretia.weichat.db.dao.ChatMessageDao.getInstance().saveNewSingleChatMessage(USER_ID, friendId, message);
        return message;
    }

    protected static ListView list(MainActivity activity) {
        return fragment(activity).getView().findViewById(android.R.id.list);
    }
}
