/*
 * Per test starts a stream server on the loopback address, points the app's stream-host preference
 * at it, initialises CoreManager and adds caller B to the backend's users with the token that as()
 * sends. Subclasses make the other phones act through as(), check what the backend recorded
 * through told() and call(), and pass the backend's call messages to the screen under test through
 * deliver().
 */
package com.talrezo.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretia.weichat.AppConfig;
import com.briretia.weichat.MsgTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;
import com.talrezo.bean.CallEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stream.StreamServer;

/**
 * Base of the video-call tests: the stream server stand-in on 127.0.0.1 (the "stream_host"
 * setting), the call group of the seed (caller A 10086001, caller B 10086003, agent 10086002), and
 * the other phones of the call, played by requests to the backend and by streams they publish;
 * the chat settings of MsgTest, for the call messages that come through the chat server.
 */
public abstract class CallTest extends MsgTest {
    protected static final int A = 10086001, B = 10086003, AGENT = 10086002;
    protected StreamServer streams;

    @Before
    public void startStreams() {
        streams = StreamServer.start("127.0.0.1");
        PreferenceUtils.putString(MyApplication.getContext(), AppConfig.KEY_STREAM_HOST, "127.0.0.1");
        CoreManager.init();
        JSONObject b = new JSONObject();
        b.put("userId", String.valueOf(B));
        b.put("nickName", "赵乙");
        b.put("accessToken", "token-" + B);
        backend.table("users").add(b);
    }

    @After
    public void stopStreams() {
        streams.stop();
    }

    /** Another phone's request to the backend: its reply's data. */
    protected JSONObject as(int user, String endpoint, String... params) throws Exception {
        // Pairs are name then value, and only values are URL-encoded: as(B, "callinvite",
        // "joiner", "10086001") sends "access_token=token-10086003&joiner=10086001". An odd
        // trailing argument is dropped by the loop bound.
        StringBuilder query = new StringBuilder("access_token=token-" + user);
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint + "?" + query).openConnection();
        // A reply with an HTTP error status makes getInputStream throw, failing the calling test.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** The call message the chat hands on as a CallEvent: the backend's newest one to the user. */
    protected void deliver(int to) {
        JSONObject message = null;
        // The last match in table order wins, so the newest message to that user is taken; at
        // least one must exist, or message stays null and the next lines throw.
        for (Object o : backend.table("callMessages")) {
            if (String.valueOf(to).equals(((JSONObject) o).getString("toUserId"))) {
                message = (JSONObject) o;
            }
        }
        ChatMessage chat = new ChatMessage();
        chat.setFromUserId(message.getString("fromUserId"));
        chat.setFromUserName("用户" + message.getString("fromUserId"));
        chat.setContent(message.toJSONString());
        // The event's type is the message's messageType; the whole JSON goes in both as the chat
        // content and as the event's text.
        EventBus.getDefault().post(new CallEvent(message.getIntValue("messageType"), chat, message.toJSONString()));
    }

    /**
     * True if any message of that type was sent to the user, whatever its order or count.
     */
    protected boolean told(int to, int type) {
        return backend.table("callMessages").stream().anyMatch(o -> String.valueOf(to).equals(((JSONObject) o)
                .getString("toUserId")) && ((JSONObject) o).getIntValue("messageType") == type);
    }

    protected JSONObject call() {
        // Each test creates only one call, so the first row is it.
        return backend.table("calls").getJSONObject(0);
    }
}
