/*
 * Everything runs through the one instance. CoreService queues login and logout on the single
 * worker of runInOrder; login builds the connection and registers onStanza; sendMessage and
 * joinRoom read the current connection. Incoming message stanzas go through onStanza, which parses
 * the body, fills in sender and receiver, and routes the message to the call screens, to notice
 * storage, or to chat storage with its notifications. Every state change goes through setState,
 * which stores the public mXMPPCurrentState and tells the auth listeners on the main thread.
 */
package com.briretia.weichat.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.audio.NoticeVoicePlayer;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.bean.message.EventMessageTapyBean;
import com.briretia.weichat.broadcast.MsgBroadcast;
import com.briretia.weichat.db.dao.ChatMessageDao;
import com.briretia.weichat.db.dao.FriendDao;
import com.briretia.weichat.db.dao.MessageTapyBeanDao;
import com.briretia.weichat.util.PreferenceUtils;
import com.talrezo.activity.CallInviteActivity;
import com.talrezo.bean.CallEvent;
import com.talrezo.bean.CallMessageBean;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

/**
 * The chat connection: XMPP to the server the settings name (xmpp_host, xmpp_port, domain
 * xmpp_domain), signed in as the user's id. A message is a chat stanza whose body is the
 * ChatMessage as JSON; one that arrives is stored (ChatMessageDao, which updates the conversation
 * in FriendDao) and the conversation list is told (MsgBroadcast, ListenerManager). The user's group
 * rooms (roomFlag conversations, room@conference.<domain>) are joined at sign-in, and a room joined
 * later when its conversation is made, with the user's id as nickname; their messages are kept
 * under the room. Messages from the
 * platform account 10000 are notices: objectId names their list ("1" orders, "2" related to me,
 * "3" important) and they are kept in MessageTapyBeanDao for the unread dots. Call messages (types
 * 111-117, which the backend sends) go to the call screens as CallEvent.
 * mXMPPCurrentState: 0 not started, 1 connecting, 2 signed in, 3 offline.
 */
public class XmppConnectionManager {
    public static final String KEY_XMPP_HOST = "xmpp_host";
    public static final String KEY_XMPP_PORT = "xmpp_port";
    public static final String KEY_XMPP_DOMAIN = "xmpp_domain";
    public static final String NOTICE_USER_ID = "10000";
    public static final int STATE_NONE = 0, STATE_CONNECTING = 1, STATE_AUTHENTICATED = 2, STATE_OFFLINE = 3;
    private static final String TAG = "XmppConnectionManager";

    /**
     * Public and volatile so any thread reads the latest state without a lock; only setState
     * writes it.
     */
    public static volatile int mXMPPCurrentState = STATE_NONE;
    private static XmppConnectionManager instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so queued tasks never overlap and run in the order given.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private XMPPTCPConnection mConnection;
    /**
     * The id of the last login; onStanza stores it as the receiver, and joinRoom uses it as the
     * room nickname.
     */
    private String mLoginUserId;

    public static synchronized XmppConnectionManager getInstance() {
        if (instance == null) {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    /**
     * Runs the task off the main thread, after the ones handed in before it: a sign-out asked for
     * before a sign-in never ends the new connection, and messages go out in order.
     */
    public void runInOrder(Runnable task) {
        mWorker.execute(task);
    }

    /**
     * Read on every call, so a changed xmpp_domain setting applies to the next address built; the
     * default is used when none is stored.
     */
    private static String domain() {
        return PreferenceUtils.getString(MyApplication.getContext(), KEY_XMPP_DOMAIN, "localhost");
    }

    /**
     * The field changes at once, while listeners hear the new state later on the main thread.
     */
    private void setState(int state) {
        mXMPPCurrentState = state;
        ListenerManager.getInstance().notifyAuthStateChange(state);
    }

    /**
     * Connects and signs in; blocks, so it runs off the main thread. An earlier connection is closed first.
     */
    public synchronized void login(String userId, String password) {
        // logout is also synchronized, but this thread already holds the lock, so the call goes
        // through and the old connection is closed before the new one is built.
        logout();
        mLoginUserId = userId;
        setState(STATE_CONNECTING);
        Context context = MyApplication.getContext();
        try {
            // Host, port and domain come from settings with fixed defaults; the resource is always
            // android, and a connect attempt gives up after ten seconds.
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(userId, password)
                    .setServiceName(domain())
                    .setHost(PreferenceUtils.getString(context, KEY_XMPP_HOST, "127.0.0.1"))
                    .setPort(Integer.parseInt(PreferenceUtils.getString(context, KEY_XMPP_PORT, "5222")))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setResource("android")
                    .setConnectTimeout(10000)
                    .build();
            XMPPTCPConnection connection = new XMPPTCPConnection(config);
            // in order, one at a time: two messages of a new conversation must not both make it
            connection.addSyncStanzaListener(this::onStanza, StanzaTypeFilter.MESSAGE);
            connection.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void connectionClosed() {
                    setState(STATE_OFFLINE);
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    setState(STATE_OFFLINE);
                }
            });
            // Stored before connect, so the failure path below can close a connection that opened
            // but failed to sign in, and so joinRoom below can find it.
            mConnection = connection;
            connection.connect();
            connection.login();
            // the user's group rooms, whose messages then arrive and which messages can be sent into
            for (Friend room : FriendDao.getInstance().getAllRooms(userId)) {
                joinRoom(room.getUserId());
            }
            // Signed in is reported only after every room was tried; a room that fails to join is
            // logged and does not stop the login.
            setState(STATE_AUTHENTICATED);
        } catch (Exception e) {
            Log.e(TAG, "login", e);
            // A failure before the connection was stored leaves mConnection null, since logout
            // cleared it, so nothing is closed.
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
            setState(STATE_OFFLINE);
            // Only an error whose text contains not-authorized sends the broadcast; every other
            // failure just ends offline.
            if (e.getMessage() != null && e.getMessage().contains("not-authorized")) {
                // after the offline state, so the title ends on the password error
                mMainHandler.post(() -> context.sendBroadcast(new android.content.Intent("not_authorized")));
            }
        }
    }

    /**
     * Joins the group room (room@conference.<domain>) with the user's id as nickname, when signed
     * in; blocks, so it runs off the main thread.
     */
    public void joinRoom(String roomId) {
        // Copied to a local so that a logout clearing the field between the check and the join
        // cannot leave a null. The method is not synchronized, so it can run while the field
        // changes.
        XMPPTCPConnection connection = mConnection;
        try {
            // Thrown so that the offline case is logged by the same catch as a failed join; the
            // caller hears nothing either way.
            if (connection == null || !connection.isAuthenticated()) {
                throw new IllegalStateException("offline");
            }
            MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomId + "@conference." + domain()).join(mLoginUserId);
        } catch (Exception e) {
            Log.e(TAG, "join " + roomId, e);
        }
    }

    public synchronized void logout() {
        if (mConnection != null) {
            XMPPConnection connection = mConnection;
            // The field is cleared before the disconnect, so a send or join that reads it
            // afterwards sees offline rather than a closing connection.
            mConnection = null;
            ((XMPPTCPConnection) connection).disconnect();
        }
    }

    public boolean isAuthenticated() {
        XMPPTCPConnection connection = mConnection;
        return connection != null && connection.isAuthenticated();
    }

    /**
     * Sends the message to a user (chat) or a group room (groupchat); the listeners hear state 1
     * once it is handed to the server (for a room: once the room took it), 2 when it could not be sent.
     */
    public void sendMessage(String to, ChatMessage chatMessage, boolean isGroup) {
        XMPPTCPConnection connection = mConnection;
        try {
            if (connection == null || !connection.isAuthenticated()) {
                throw new IllegalStateException("offline");
            }
            String jid = isGroup ? to + "@conference." + domain() : to + "@" + domain();
            Message message = new Message(jid, isGroup ? Message.Type.groupchat : Message.Type.chat);
            // The packet id becomes the stanza id. That is how the room's echo is matched below,
            // and how a receiver whose body has no packet id still gets one.
            message.setStanzaId(chatMessage.getPacketId());
            message.setBody(JSON.toJSONString(chatMessage));
            // For a room, nextResultOrThrow throws on an error reply or on a timeout, and either
            // one reaches the catch as state 2.
            if (isGroup) {
                // the room sends the message back to its members, the sender too, or an error when it refuses it
                connection.createPacketCollectorAndSend(new StanzaIdFilter(message), message).nextResultOrThrow();
            } else {
                connection.sendStanza(message);
            }
            ListenerManager.getInstance().notifyMessageSendStateChange(1, chatMessage.getPacketId());
        } catch (Exception e) {
            Log.e(TAG, "send", e);
            ListenerManager.getInstance().notifyMessageSendStateChange(2, chatMessage.getPacketId());
        }
    }

    private void onStanza(Stanza stanza) {
        Message message = (Message) stanza;
        // Error replies, such as a room refusing a message, and stanzas without a body are dropped
        // here; a room's refusal still reaches sendMessage through its own collector.
        if (message.getBody() == null || message.getType() == Message.Type.error) {
            return;
        }
        String from = message.getFrom() == null ? "" : message.getFrom();
        boolean isGroup = message.getType() == Message.Type.groupchat;
        // a group message comes from room@conference.<domain>/<the sender's id> and is kept under its room
        String friendId = from.contains("@") ? from.substring(0, from.indexOf('@')) : from;
        String fromUserId = isGroup ? from.substring(from.indexOf('/') + 1) : friendId;
        ChatMessage chatMessage = parse(message.getBody());
        // A body without its own packet id takes the stanza id, so plain-text bodies still get
        // one.
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {
            chatMessage.setPacketId(message.getStanzaId());
        }
        chatMessage.setFromUserId(fromUserId);
        chatMessage.setToUserId(mLoginUserId);
        chatMessage.setMySend(false);
        // A missing send time becomes the arrival time in seconds; for example, 12345678 ms gives
        // 12345.
        if (chatMessage.getTimeSend() == 0) {
            chatMessage.setTimeSend(System.currentTimeMillis() / 1000);
        }
        Context context = MyApplication.getContext();
        // Call messages are not stored and raise no unread counts; they go only to EventBus on the
        // main thread.
        if (chatMessage.getType() >= 111 && chatMessage.getType() <= 117) {
            // a call's message (111 invited, 112 joined, 113 refused, 114 ended, 117 left) for the
            // call screens; an invitation opens the call and rings
            mMainHandler.post(() -> {
                EventBus.getDefault().post(new CallEvent(chatMessage.getType(), chatMessage, chatMessage.getContent()));
                // Only an invitation opens the invite screen, with its content parsed as
                // CallMessageBean; NEW_TASK is needed because the application context is not an
                // activity.
                if (chatMessage.getType() == 111) {
                    context.startActivity(new Intent(context, CallInviteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra", JSON.parseObject(chatMessage.getContent(), CallMessageBean.class))
                            .putExtra("fromUserId", fromUserId));
                    NoticeVoicePlayer.getInstance().start(true);
                }
            });
            return;
        }
        // Notices are stored under their objectId list and announced with an EventMessageTapyBean
        // holding the fixed value 1; they never reach chat storage.
        if (NOTICE_USER_ID.equals(fromUserId)) {
            MessageTapyBeanDao.getInstance().createNewFriend(chatMessage, chatMessage.getObjectId(), mLoginUserId);
            mMainHandler.post(() -> EventBus.getDefault().post(new EventMessageTapyBean("1")));
            return;
        }
        // Stored under friendId, which is the room for a group message; when the store returns
        // false, nothing is announced or played.
        if (!ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, friendId, chatMessage)) {
            return;
        }
        // notifyNewMessage posts to the main thread itself, so only the sound and the broadcasts
        // need this post.
        ListenerManager.getInstance().notifyNewMessage(friendId, chatMessage, isGroup);
        mMainHandler.post(() -> {
            NoticeVoicePlayer.getInstance().start();
            MsgBroadcast.broadcastMsgUiUpdate(context);
            MsgBroadcast.broadcastMsgNumUpdate(context, true, 1);
        });
    }

    /** The body as a ChatMessage; a body that is not one is a text message. */
    private static ChatMessage parse(String body) {
        try {
            JSONObject json = JSON.parseObject(body);
            // A JSON object needs a type key to count as a ChatMessage. For example, {"a":1}
            // becomes a text message whose content is that JSON, and hello fails to parse and also
            // becomes text.
            if (json != null && json.containsKey("type")) {
                return json.toJavaObject(ChatMessage.class);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "plain text body");
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(com.briretia.weichat.bean.message.XmppMessage.TYPE_TEXT);
        chatMessage.setContent(body);
        return chatMessage;
    }
}
