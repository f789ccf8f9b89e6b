/*
 * Opens CallInviteActivity as the invited phone, caller A, with an Intent holding a
 * CallMessageBean and the inviting user's ID, while the other phones act through CallTest requests
 * and by publishing streams named session plus "/" plus channel. Tests answer, refuse or invite
 * the agent by clicking the screen's buttons, then check the backend's calls and callMessages
 * tables, which streams this phone published, and the frames each camera view queued. Every test
 * sets controller, which the teardown uses to take the screen through pause, stop and destroy.
 * Before each test a Ringtone is placed into the NoticeVoicePlayer singleton by reflection.
 */
package com.talrezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.Ringtone;
import android.view.View;

import com.briretia.weichat.R;
import com.briretia.weichat.audio.NoticeVoicePlayer;
import com.talrezo.bean.CallMessageBean;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A call invitation answered, refused, or come too late, on the invited phone. */
public class CallInviteActivityTest extends CallTest {
    /**
     * Kept after setup so the chat-server test can read back which ringtone the invitation loaded.
     */
    private java.lang.reflect.Field ringtone;
    private String session;
    private ActivityController<CallInviteActivity> controller;

    /** The screen goes as the system ends it: its players and streams stop. */
    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    /** The call's ringing, which the chat starts with the screen (Robolectric's RingtoneManager makes none). */
    @org.junit.Before
    public void ringing() throws Exception {
        ringtone = NoticeVoicePlayer.class.getDeclaredField("ringtone");
        ringtone.setAccessible(true);
        // The player is a singleton, so the ringtone set here outlives the test; each test's setup
        // replaces it with a new one.
        ringtone.set(NoticeVoicePlayer.getInstance(), android.media.Ringtone.class
                .getConstructor(android.content.Context.class, boolean.class).newInstance(com.briretia.weichat.MyApplication.getContext(), false));
    }

    /** Caller B makes a call and invites this phone (caller A); the chat opens the screen with it. */
    private CallInviteActivity invited() throws Exception {
        // B creates the call, invites A and publishes its stream on channel 1; the message names
        // only B as a participant.
        session = as(B, "callcreate").getString("sessionId");
        as(B, "callinvite", "joiner", String.valueOf(A), "sessionId", session);
        streams.publish(session + "/1");
        CallMessageBean message = new CallMessageBean();
        message.setSessionId(session);
        message.setParticipants(Collections.singletonList(B));
        Intent intent = new Intent().putExtra("extra", message).putExtra("fromUserId", String.valueOf(B));
        controller = Robolectric.buildActivity(CallInviteActivity.class, intent).setup();
        CallInviteActivity screen = controller.get();
        // Returns only once the station button shows, the state the answer and refuse tests start
        // from.
        await(() -> screen.findViewById(R.id.rl_station).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void answersSeesTheCallerInvitesTheAgentAndLeaves() throws Exception {
        CallInviteActivity screen = invited();
        // Answering publishes this phone's stream on channel 0, adds A to the participants and
        // leaves a type-112 message for B.
        screen.findViewById(R.id.rl_connect).performClick();
        await(() -> streams.isPublished(session + "/0"));
        assertTrue(call().getJSONArray("participants").contains(A));
        assertTrue(told(B, 112));
        streams.send(session + "/1", new byte[]{0, 0, 0, 1, 0x65}, 1);
        // One frame sent on B's channel lands as one entry in the first camera view's queue.
        assertEquals(1, screen.camera.frame_video.size());

        // the agent is invited, answers on its phone and is seen on channel 2
        screen.findViewById(R.id.rl_station).performClick();
        await(() -> told(AGENT, 111));
        as(AGENT, "callinviteconfirm", "sessionId", session);
        streams.publish(session + "/2");
        deliver(A);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_station).getVisibility());
        streams.send(session + "/2", new byte[]{0, 0, 0, 1, 0x65}, 1);
        assertEquals(2, screen.camera2.chn);
        assertEquals(1, screen.camera2.frame_video.size());

        // Leaving sends type 117 to both others, removes A from the participants and closes the
        // screen.
        screen.findViewById(R.id.rl_exist).performClick();
        await(() -> told(B, 117) && told(AGENT, 117));
        assertFalse(call().getJSONArray("participants").contains(A));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInviteThroughTheChatServerRingsOpensTheCallAndTheAnswerReachesTheCaller() throws Exception {
        // 10086002, a chat account, is caller B here
        backend.table("callUsers").getJSONObject(0).fluentPut("callerBId", AGENT).fluentPut("agentId", B);
        openMessages();
        runStartedCoreService();
        XMPPTCPConnection caller = connect(String.valueOf(AGENT));
        List<String> heard = new CopyOnWriteArrayList<>();
        // Collects the body of every chat message the caller's connection receives, for the answer
        // check below.
        caller.addAsyncStanzaListener(stanza -> heard.add(((Message) stanza).getBody()), StanzaTypeFilter.MESSAGE);
        session = as(AGENT, "callcreate").getString("sessionId");
        as(AGENT, "callinvite", "joiner", String.valueOf(A), "sessionId", session);
        // The invitation arrives through the chat server and the screen is started from the
        // application, so the application's queue is checked, not an activity's.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallInviteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(session, ((CallMessageBean) intent.getSerializableExtra("extra")).getSessionId());
        assertEquals(String.valueOf(AGENT), intent.getStringExtra("fromUserId"));
        // The ringtone's URI ends with the ID of the call sound resource.
        assertTrue(((Ringtone) ringtone.get(NoticeVoicePlayer.getInstance())).getUri().toString().endsWith("/" + R.raw.call));

        streams.publish(session + "/1");
        controller = Robolectric.buildActivity(CallInviteActivity.class, intent).setup();
        CallInviteActivity screen = controller.get();
        await(() -> screen.findViewById(R.id.rl_station).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.rl_connect).performClick();
        // The answer reaches the caller as a chat message whose JSON body holds type 112.
        await(() -> streams.isPublished(session + "/0") && heard.stream().anyMatch(body -> body.contains("\"type\":112")));
        streams.send(session + "/1", new byte[]{0, 0, 0, 1, 0x65}, 1);
        assertEquals(1, screen.camera.frame_video.size());
        caller.disconnect();
    }

    @Test
    public void anInvitationFromTheAgentShowsTheAgentAndTheOtherCaller() throws Exception {
        session = as(B, "callcreate").getString("sessionId");
        // B brings in the agent, who then invites A; both publish before the screen opens.
        as(B, "callinvite", "joiner", String.valueOf(AGENT), "sessionId", session);
        as(AGENT, "callinviteconfirm", "sessionId", session);
        as(AGENT, "callinvite", "joiner", String.valueOf(A), "sessionId", session);
        streams.publish(session + "/1");
        streams.publish(session + "/2");
        CallMessageBean message = new CallMessageBean();
        message.setSessionId(session);
        message.setParticipants(java.util.Arrays.asList(B, AGENT));
        Intent intent = new Intent().putExtra("extra", message).putExtra("fromUserId", String.valueOf(AGENT));
        controller = Robolectric.buildActivity(CallInviteActivity.class, intent).setup();
        CallInviteActivity screen = controller.get();
        await(() -> screen.camera != null);
        screen.findViewById(R.id.rl_connect).performClick();
        await(() -> streams.isPublished(session + "/0"));
        streams.send(session + "/2", new byte[]{0, 0, 0, 1, 0x65}, 1);
        streams.send(session + "/1", new byte[]{0, 0, 0, 1, 0x65}, 1);
        // When the agent invites, the first view shows the agent's channel 2 and the second view
        // caller B's channel 1.
        assertEquals(1, screen.camera.frame_video.size()); // the agent's
        assertEquals(1, screen.camera2.frame_video.size()); // caller B's
    }

    @Test
    public void refusingTellsTheCallerAndCloses() throws Exception {
        CallInviteActivity screen = invited();
        // Refusing sends type 113 to B, empties the invited list and closes the screen.
        screen.findViewById(R.id.rl_refuse).performClick();
        await(() -> told(B, 113));
        assertTrue(call().getJSONArray("invited").isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void answeringACallAlreadyEndedFails() throws Exception {
        CallInviteActivity screen = invited();
        // B ends the call first, so the join fails: the failure toast shows, the screen closes and
        // nothing is published on channel 0.
        as(B, "callexist", "sessionId", session);
        screen.findViewById(R.id.rl_connect).performClick();
        await(() -> "加入会话失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertFalse(streams.isPublished(session + "/0"));
    }
}
