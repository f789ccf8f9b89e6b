/*
 * Part of the backend stand-in: the user's INEW cameras (bind, unbind as owner or watcher; an EZ
 * camera's bind also makes it owned in the EZ open API stand-in), the
 * alarm-push token of each camera, the alarm-notice time window and the platform services list.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

class Inew1Routes {
    static void register(BackendServer server) {
        // binds the camera to the user: the first user to bind it is its owner, later ones watch it
        server.route("binddevice", request -> {
            String userId = request.user().getString("userId");
            String serial = request.param("deviceSerial");
            boolean owned = false;
            for (Object o : server.table("monitors")) {
                JSONObject m = (JSONObject) o;
                if (serial.equals(m.getString("deviceSerial"))) {
                    if (userId.equals(m.getString("userId"))) {
                        throw new BackendServer.Fail("设备已绑定");
                    }
                    owned |= m.getBooleanValue("owner");
                }
            }
            JSONObject monitor = new JSONObject(true);
            monitor.put("userId", userId);
            monitor.put("deviceSerial", serial);
            monitor.put("validateCode", request.param("validateCode", ""));
            monitor.put("brand", request.param("brand", "inew"));
            monitor.put("owner", !owned);
            server.table("monitors").add(monitor);
            // an EZ camera is owned in the EZ cloud from its first bind
            for (Object o : server.table("ezDevices")) {
                if (serial.equals(((JSONObject) o).getString("deviceSerial"))) {
                    ((JSONObject) o).putIfAbsent("owner", userId);
                }
            }
            JSONObject data = new JSONObject();
            data.put("msg", owned ? "watcher" : "owner");
            return data;
        });
        // the owner removes the camera: every user's binding of it goes
        server.route("removemonitor", request -> {
            String userId = request.user().getString("userId");
            String serial = request.param("deviceSerial");
            if (find(server.table("monitors"), userId, serial) == null
                    || !find(server.table("monitors"), userId, serial).getBooleanValue("owner")) {
                throw new BackendServer.Fail("不是设备拥有者");
            }
            server.table("monitors").removeIf(o -> serial.equals(((JSONObject) o).getString("deviceSerial")));
            return null;
        });
        // a watcher removes only its own binding
        server.route("watcherremove", request -> {
            String userId = request.user().getString("userId");
            JSONObject monitor = find(server.table("monitors"), userId, request.param("deviceId"));
            if (monitor == null) {
                throw new BackendServer.Fail("设备未绑定");
            }
            server.table("monitors").remove(monitor);
            return null;
        });
        // the token the camera sends its alarm pushes with, made once per camera
        server.route("updatetoken", request -> {
            request.user();
            String did = request.param("did");
            for (Object o : server.table("alarmTokens")) {
                JSONObject t = (JSONObject) o;
                if (did.equals(t.getString("did"))) {
                    return t.getString("token");
                }
            }
            JSONObject token = new JSONObject();
            token.put("did", did);
            token.put("token", "push-" + Integer.toHexString(did.hashCode()) + "-" + server.table("alarmTokens").size());
            server.table("alarmTokens").add(token);
            return token.getString("token");
        });
        // the hours the user is told of a camera's alarms, "HH:mm-HH:mm"
        server.route("setwarningtimerange", request -> {
            String userId = request.user().getString("userId");
            String range = request.param("range");
            if (!range.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d")) {
                throw new BackendServer.Fail("时间格式错误");
            }
            JSONObject monitor = find(server.table("monitors"), userId, request.param("deviceId"));
            if (monitor == null) {
                throw new BackendServer.Fail("设备未绑定");
            }
            monitor.put("warningRange", range);
            return null;
        });
        server.route("getservicelist", request -> {
            request.user();
            JSONObject data = new JSONObject();
            data.put("serviceList", server.table("services"));
            return data;
        });
    }

    private static JSONObject find(JSONArray monitors, String userId, String serial) {
        for (Iterator<Object> it = monitors.iterator(); it.hasNext(); ) {
            JSONObject m = (JSONObject) it.next();
            if (userId.equals(m.getString("userId")) && serial.equals(m.getString("deviceSerial"))) {
                return m;
            }
        }
        return null;
    }
}
