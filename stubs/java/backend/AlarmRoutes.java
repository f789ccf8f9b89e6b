/*
 * Part of the backend stand-in: the cameras' alarms (table deviceWarns: id = camera ID, time in ms,
 * type 1 motion / 2 SD card / other) and the user's alarm subscription of each bound camera.
 * A seed alarm may give "ago" (ms before the server starts) in place of its time.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class AlarmRoutes {
    static void register(BackendServer server) {
        long now = System.currentTimeMillis();
        for (Object o : server.table("deviceWarns")) {
            JSONObject warn = (JSONObject) o;
            if (warn.containsKey("ago")) {
                warn.put("time", now - warn.getLongValue("ago"));
                warn.remove("ago");
            }
        }
        // per camera of the request ({"warns":[{id, time}]}): its alarms after that time, oldest
        // first, for the cameras the user has bound
        server.route("getdevicewarn", request -> {
            String userId = request.user().getString("userId");
            JSONArray asked = JSON.parseObject(request.param("deviceWarns")).getJSONArray("warns");
            JSONArray warns = new JSONArray();
            for (int i = 0; asked != null && i < asked.size(); i++) {
                String id = asked.getJSONObject(i).getString("id");
                long after = asked.getJSONObject(i).getLongValue("time");
                if (monitor(server, userId, id) == null) {
                    continue;
                }
                for (Object o : server.table("deviceWarns")) {
                    JSONObject warn = (JSONObject) o;
                    if (id.equals(warn.getString("id")) && warn.getLongValue("time") > after) {
                        warns.add(warn);
                    }
                }
            }
            warns.sort((a, b) -> Long.compare(((JSONObject) a).getLongValue("time"), ((JSONObject) b).getLongValue("time")));
            JSONObject data = new JSONObject();
            data.put("warns", warns);
            return data;
        });
        server.route("subscribewarning", request -> subscribe(server, request, true));
        server.route("unsubscribewarning", request -> subscribe(server, request, false));
    }

    private static Object subscribe(BackendServer server, BackendServer.Request request, boolean on) throws BackendServer.Fail {
        JSONObject monitor = monitor(server, request.user().getString("userId"), request.param("deviceId"));
        if (monitor == null) {
            throw new BackendServer.Fail("设备未绑定");
        }
        monitor.put("subscribe", on);
        return null;
    }

    private static JSONObject monitor(BackendServer server, String userId, String serial) {
        for (Object o : server.table("monitors")) {
            JSONObject m = (JSONObject) o;
            if (userId.equals(m.getString("userId")) && serial.equals(m.getString("deviceSerial"))) {
                return m;
            }
        }
        return null;
    }
}
