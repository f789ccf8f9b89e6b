/*
 * Part of the backend stand-in: the three-party video calls. Each call group binds two callers (A
 * and B) and an agent; a call (session) is made by a caller, who invites the others; an invitee
 * answers or refuses, a participant leaves, the maker ends it. What each participant is told goes
 * into the table "callMessages" ({toUserId, fromUserId, messageType, sessionId, participants}: 111
 * an invitation, 112 joined, 113 refused, 114 ended, 117 left) and sent to them through the chat
 * server.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.UUID;

class Inew2Routes {
    static void register(BackendServer server) {
        // the call group the user is in, as caller A, caller B or agent
        server.route("getcallusers", request -> group(server, uid(request)));
        server.route("callcreate", request -> {
            int self = uid(request);
            JSONObject group = group(server, self);
            if (group == null || self == group.getIntValue("agentId")) {
                throw new BackendServer.Fail("没有可用的通话组");
            }
            JSONObject call = new JSONObject(true);
            call.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
            call.put("maker", self);
            call.put("groupId", group.getString("id"));
            call.put("participants", new JSONArray().fluentAdd(self));
            call.put("invited", new JSONArray());
            server.table("calls").add(call);
            return reply(call);
        });
        server.route("callinvite", request -> {
            int self = uid(request);
            JSONObject call = call(server, request.param("sessionId"));
            int joiner = Integer.parseInt(request.param("joiner"));
            JSONObject group = group(server, self);
            if (!call.getJSONArray("participants").contains(self) || group == null
                    || !group.getString("id").equals(call.getString("groupId")) || !inGroup(group, joiner)) {
                throw new BackendServer.Fail("不能邀请该用户");
            }
            if (!call.getJSONArray("participants").contains(joiner) && !call.getJSONArray("invited").contains(joiner)) {
                call.getJSONArray("invited").add(joiner);
                tell(server, call, self, joiner, 111);
            }
            return reply(call);
        });
        server.route("callinviteconfirm", request -> {
            int self = uid(request);
            JSONObject call = call(server, request.param("sessionId"));
            if (!call.getJSONArray("invited").remove((Object) self)) {
                throw new BackendServer.Fail("没有该会话的邀请");
            }
            call.getJSONArray("participants").add(self);
            tellOthers(server, call, self, 112);
            return reply(call);
        });
        server.route("callinviterefuse", request -> {
            int self = uid(request);
            JSONObject call = call(server, request.param("sessionId"));
            if (!call.getJSONArray("invited").remove((Object) self)) {
                throw new BackendServer.Fail("没有该会话的邀请");
            }
            tellOthers(server, call, self, 113);
            return reply(call);
        });
        server.route("callleave", request -> {
            int self = uid(request);
            JSONObject call = call(server, request.param("sessionId"));
            if (!call.getJSONArray("participants").remove((Object) self)) {
                throw new BackendServer.Fail("不在该会话中");
            }
            tellOthers(server, call, self, 117);
            return reply(call);
        });
        // the maker ends the call: everyone else is told, and it is gone
        server.route("callexist", request -> {
            int self = uid(request);
            JSONObject call = call(server, request.param("sessionId"));
            if (call.getIntValue("maker") != self) {
                throw new BackendServer.Fail("只有发起人可以结束会话");
            }
            tellOthers(server, call, self, 114);
            server.table("calls").remove(call);
            return reply(call);
        });
    }

    private static int uid(BackendServer.Request request) throws BackendServer.Fail {
        return request.user().getIntValue("userId");
    }

    private static JSONObject group(BackendServer server, int userId) {
        for (Object o : server.table("callUsers")) {
            if (inGroup((JSONObject) o, userId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean inGroup(JSONObject group, int userId) {
        return group.getIntValue("callerAId") == userId || group.getIntValue("callerBId") == userId
                || group.getIntValue("agentId") == userId;
    }

    private static JSONObject call(BackendServer server, String sessionId) throws BackendServer.Fail {
        for (Object o : server.table("calls")) {
            if (sessionId.equals(((JSONObject) o).getString("sessionId"))) {
                return (JSONObject) o;
            }
        }
        throw new BackendServer.Fail("会话不存在");
    }

    private static JSONObject reply(JSONObject call) {
        JSONObject data = new JSONObject(true);
        data.put("sessionId", call.getString("sessionId"));
        data.put("participants", call.getJSONArray("participants"));
        return data;
    }

    private static void tellOthers(BackendServer server, JSONObject call, int from, int type) {
        JSONArray to = new JSONArray();
        to.addAll(call.getJSONArray("participants"));
        to.addAll(call.getJSONArray("invited"));
        for (Object id : to) {
            if ((Integer) id != from) {
                tell(server, call, from, (Integer) id, type);
            }
        }
    }

    private static void tell(BackendServer server, JSONObject call, int from, int to, int type) {
        JSONObject message = new JSONObject(true);
        message.put("toUserId", String.valueOf(to));
        message.put("fromUserId", String.valueOf(from));
        message.put("messageType", type);
        message.put("sessionId", call.getString("sessionId"));
        message.put("participants", call.getJSONArray("participants").clone());
        server.table("callMessages").add(message);
        push(server, message);
    }

    /**
     * Sends the message to its user through the chat server (the seed's "chatServer"), signed in as
     * its sender, as a ChatMessage of its type whose content is the message. A headline: the call
     * screens hear it at once, and a phone that is offline is not told later. A sender without a
     * chat password tells no one.
     */
    private static void push(BackendServer server, JSONObject message) {
        JSONObject chat = server.object("chatServer");
        for (Object o : server.table("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("password") == null || !user.getString("userId").equals(message.getString("fromUserId"))) {
                continue;
            }
            JSONObject body = new JSONObject(true);
            body.put("type", message.getIntValue("messageType"));
            body.put("content", message.toJSONString());
            body.put("fromUserName", user.getString("nickName"));
            body.put("timeSend", System.currentTimeMillis() / 1000);
            body.put("packetId", UUID.randomUUID().toString().replace("-", ""));
            XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(user.getString("userId"), user.getString("password"))
                    .setServiceName(chat.getString("domain")).setHost(chat.getString("host")).setPort(chat.getIntValue("port"))
                    .setResource("backend").setSendPresence(false)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
            try {
                connection.connect().login();
                Message stanza = new Message(message.getString("toUserId") + "@" + chat.getString("domain"), Message.Type.headline);
                stanza.setBody(body.toJSONString());
                connection.sendStanza(stanza);
            } catch (Exception e) {
                System.err.println("chat server: " + e);
            } finally {
                connection.disconnect();
            }
        }
    }
}
