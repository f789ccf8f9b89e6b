/*
 * Part of the backend stand-in: the messages tab's labels (friend groups), the three platform
 * notice lists, and the group rooms a live share opens.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

class MsgRoutes {
    static void register(BackendServer server) {
        server.route("friendgroup_list", request -> {
            String userId = request.user().getString("userId");
            JSONArray labels = new JSONArray();
            for (Object o : server.table("friendGroups")) {
                if (userId.equals(((JSONObject) o).getString("userId"))) {
                    labels.add(o);
                }
            }
            return labels;
        });
        server.route("friendgroup_delete", request -> {
            String userId = request.user().getString("userId");
            String groupId = request.param("groupId");
            for (Iterator<Object> it = server.table("friendGroups").iterator(); it.hasNext(); ) {
                JSONObject label = (JSONObject) it.next();
                if (userId.equals(label.getString("userId")) && groupId.equals(label.getString("groupId"))) {
                    it.remove();
                    return null;
                }
            }
            throw new BackendServer.Fail("分组不存在");
        });
        notices(server, "noticeorder", "noticeOrders");
        notices(server, "getmymessagelist", "myMessages");
        notices(server, "getnoticemessagelist", "noticeMessages");
        server.route("room_get", request -> {
            request.user();
            JSONObject room = room(server, request.param("roomId"));
            JSONObject copy = (JSONObject) room.clone();
            copy.remove("members");
            return copy;
        });
        server.route("room_join", request -> {
            String userId = request.user().getString("userId");
            JSONObject room = room(server, request.param("roomId"));
            String type = request.param("type");
            if ("1".equals(type) != userId.equals(room.getString("userId"))) {
                throw new BackendServer.Fail("加入类型不符");
            }
            JSONArray members = room.getJSONArray("members");
            if (!members.contains(userId)) {
                members.add(userId);
            }
            return null;
        });
    }

    /** A notice list of the signed-in user, newest first, a page of pageSize from page pageIndex (0 first). */
    private static void notices(BackendServer server, String path, String table) {
        server.route(path, request -> {
            String userId = request.user().getString("userId");
            int pageIndex = Integer.parseInt(request.param("pageIndex", "0"));
            int pageSize = Integer.parseInt(request.param("pageSize", "10"));
            JSONArray mine = new JSONArray();
            for (Object o : server.table(table)) {
                if (userId.equals(((JSONObject) o).getString("userId"))) {
                    mine.add(o);
                }
            }
            mine.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("sendTime"), ((JSONObject) a).getLongValue("sendTime")));
            JSONArray page = new JSONArray();
            for (int i = pageIndex * pageSize; i < Math.min(mine.size(), (pageIndex + 1) * pageSize); i++) {
                page.add(mine.get(i));
            }
            JSONObject data = new JSONObject();
            data.put("message", page);
            return data;
        });
    }

    private static JSONObject room(BackendServer server, String roomId) throws BackendServer.Fail {
        for (Object o : server.table("rooms")) {
            if (roomId.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        throw new BackendServer.Fail("群组不存在");
    }
}
