/*
 * Part of the backend stand-in: the EZ open API (https://open.ys7.com/api/lapp/..., a camera cloud
 * that commands the EZ devices), answered under /api/lapp/ of the same server in its own shape
 * {code, msg, data} (code "200" is success). It holds the devices of the seed's ezDevices, keeps the
 * settings it is sent (tracking, sensitivity, recording mode, defence plan, mirror, presets, pan/tilt,
 * picture level, firmware, Wi-Fi) and finds the record files of ezRecords (a day given as days ago).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers requests under /api/lapp/ on the plain HTTP server only. Each request resolves its
 * accessToken to an ezAccounts user and its deviceSerial to an ezDevices entry, then the matching
 * route reads or changes that entry; device/search is handled apart from the route table. Lookups
 * and changes run while holding the BackendServer's lock, the same one its own endpoints use.
 * Replies go out with HTTP status 200, and any refusal is carried in the body's code.
 */
class EzRoutes {
    /** A refusal with the open API's code. */
    static class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Route {
        Object handle(Map<String, String> params, JSONObject device) throws Fail;
    }

    private final BackendServer server;
    private final Map<String, Route> routes = new HashMap<>();

    private EzRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server, HttpServer http) {
        EzRoutes ez = new EzRoutes(server);
        ez.routes();
        http.createContext("/api/lapp/", ez::serve);
    }

    private void routes() {
        routes.put("device/info", (p, d) -> d);
        routes.put("device/version/info", (p, d) -> {
            JSONObject data = new JSONObject(true);
            data.put("currentVersion", d.getString("currentVersion"));
            data.put("latestVersion", d.getString("latestVersion"));
            data.put("isNeedUpgrade", d.getString("currentVersion").equals(d.getString("latestVersion")) ? 0 : 1);
            return data;
        });
        routes.put("device/upgrade", (p, d) -> {
            online(d);
            if (d.getString("currentVersion").equals(d.getString("latestVersion"))) {
                throw new Fail("60018", "设备已是最新版本");
            }
            d.put("currentVersion", d.getString("latestVersion"));
            return null;
        });
        routes.put("device/camera/list", (p, d) -> {
            JSONArray list = new JSONArray();
            for (Object o : d.getJSONArray("channels")) {
                JSONObject channel = (JSONObject) ((JSONObject) o).clone();
                channel.put("deviceSerial", d.getString("deviceSerial"));
                list.add(channel);
            }
            return list;
        });
        routes.put("device/mobile/status/get", (p, d) -> enable(d.getIntValue("mobileStatus")));
        routes.put("device/mobile/status/set", (p, d) -> {
            d.put("mobileStatus", flag(p, "enable"));
            return null;
        });
        routes.put("device/algorithm/config/get", (p, d) -> {
            JSONObject config = new JSONObject(true);
            config.put("type", "0");
            config.put("value", d.getString("motionSensitivity"));
            JSONArray list = new JSONArray();
            list.add(config);
            return list;
        });
        routes.put("device/algorithm/config/set", (p, d) -> {
            int value = number(p, "value");
            if (value < 0 || value > 6) {
                throw new Fail("10001", "参数错误");
            }
            d.put("motionSensitivity", String.valueOf(value));
            return null;
        });
        routes.put("device/fullday/record/switch/status", (p, d) -> enable(d.getIntValue("fulldayRecord")));
        routes.put("device/fullday/record/switch/set", (p, d) -> {
            d.put("fulldayRecord", flag(p, "enable"));
            return null;
        });
        routes.put("device/ptz/mirror", (p, d) -> {
            online(d);
            int command = number(p, "command");
            if (command < 0 || command > 2) {
                throw new Fail("10001", "参数错误");
            }
            d.put("mirror", (d.getIntValue("mirror") + 1) % 2);
            return null;
        });
        routes.put("device/preset/add", (p, d) -> {
            ptz(d);
            JSONArray presets = d.getJSONArray("presets");
            int index = 1;
            for (Object o : presets) {
                index = Math.max(index, (Integer) o + 1);
            }
            presets.add(index);
            JSONObject data = new JSONObject();
            data.put("index", index);
            return data;
        });
        routes.put("device/preset/move", (p, d) -> {
            ptz(d);
            d.put("position", preset(p, d));
            return null;
        });
        routes.put("device/preset/clear", (p, d) -> {
            ptz(d);
            d.getJSONArray("presets").remove((Integer) preset(p, d));
            return null;
        });
        routes.put("device/ptz/start", (p, d) -> {
            ptz(d);
            JSONObject ptz = new JSONObject(true);
            ptz.put("direction", number(p, "direction"));
            ptz.put("speed", number(p, "speed"));
            ptz.put("moving", true);
            d.put("ptz", ptz);
            return null;
        });
        routes.put("device/ptz/stop", (p, d) -> {
            ptz(d);
            JSONObject ptz = d.getJSONObject("ptz");
            if (ptz != null && ptz.getIntValue("direction") == number(p, "direction")) {
                ptz.put("moving", false);
            }
            return null;
        });
        routes.put("device/video/level/set", (p, d) -> {
            online(d);
            d.put("videoLevel", number(p, "videoLevel"));
            return null;
        });
        routes.put("live/address/get", (p, d) -> {
            online(d);
            channel(p, d);
            if (d.getIntValue("isEncrypt") == 1 && !d.getString("validateCode").equals(p.get("code"))) {
                throw new Fail("60019", "加密已开启，需要正确的验证码");
            }
            JSONObject data = new JSONObject(true);
            data.put("url", "ezopen://open.ys7.com/" + d.getString("deviceSerial") + "/" + p.get("channelNo") + ".live");
            data.put("resolution", d.getIntValue("videoLevel") >= 2 ? "1920:1080" : d.getIntValue("videoLevel") == 1 ? "1280:720" : "640:360");
            return data;
        });
        routes.put("video/by/time", (p, d) -> {
            long from = longValue(p, "startTime");
            long to = longValue(p, "endTime");
            List<JSONObject> files = new ArrayList<>();
            for (Object o : server.table("ezRecords")) {
                JSONObject r = (JSONObject) o;
                if (!d.getString("deviceSerial").equals(r.getString("deviceSerial"))
                        || !String.valueOf(r.getIntValue("channelNo")).equals(p.get("channelNo"))
                        || !r.getString("recType").equals(p.get("recType"))) {
                    continue;
                }
                LocalDate day = LocalDate.now().minusDays(r.getIntValue("daysAgo"));
                long start = millis(day, r.getString("from"));
                long end = millis(day, r.getString("to"));
                if (start <= to && end >= from) {
                    JSONObject file = new JSONObject(true);
                    file.put("startTime", start);
                    file.put("endTime", end);
                    files.add(file);
                }
            }
            files.sort(Comparator.comparingLong(f -> f.getLongValue("startTime")));
            return new JSONArray(new ArrayList<>(files));
        });
        routes.put("device/defence/plan/get", (p, d) -> d.getJSONObject("defencePlan"));
        routes.put("device/defence/plan/set", (p, d) -> {
            String start = p.get("startTime");
            String stop = p.get("stopTime");
            // the open API's default: every day
            String period = p.get("period") == null || p.get("period").isEmpty() ? "0,1,2,3,4,5,6" : p.get("period");
            if (start == null || !start.matches("\\d\\d:\\d\\d") || stop == null || !stop.matches("n?\\d\\d:\\d\\d")
                    || !period.matches("[0-6](,[0-6])*")) {
                throw new Fail("10001", "参数错误");
            }
            JSONObject plan = new JSONObject(true);
            plan.put("startTime", start);
            plan.put("stopTime", stop);
            plan.put("period", period);
            plan.put("enable", flag(p, "enable"));
            d.put("defencePlan", plan);
            return null;
        });
        routes.put("device/wifi/config", (p, d) -> {
            d.put("wifiName", p.get("ssid"));
            d.put("status", 1);
            return null;
        });
    }

    /** The probe of a device to be added: 200 when it is online and nobody's yet. */
    private Object search(Map<String, String> params, String userId) throws Fail {
        JSONObject d = find(params.get("deviceSerial"));
        if (d == null) {
            throw new Fail("120002", "设备不存在");
        }
        if (d.getIntValue("status") != 1) {
            throw new Fail("120023", "设备不在线，未被用户添加");
        }
        String owner = d.getString("owner");
        if (owner != null && owner.equals(userId)) {
            throw new Fail("120020", "设备在线，已经被自己添加");
        }
        if (owner != null) {
            throw new Fail("120022", "设备在线，已经被别的用户添加");
        }
        JSONObject data = new JSONObject(true);
        data.put("model", d.getString("model"));
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject body = new JSONObject(true);
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/lapp/".length());
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Object data;
            synchronized (server) {
                String userId = account(params.get("accessToken"));
                if (path.equals("device/search")) {
                    data = search(params, userId);
                } else {
                    Route route = routes.get(path);
                    if (route == null) {
                        throw new Fail("10031", "API不存在");
                    }
                    JSONObject device = find(params.get("deviceSerial"));
                    if (device == null) {
                        throw new Fail("20002", "设备不存在");
                    }
                    data = route.handle(params, device);
                }
            }
            body.put("code", "200");
            body.put("msg", "操作成功");
            body.put("data", data);
        } catch (Fail fail) {
            body.put("code", fail.code);
            body.put("msg", fail.getMessage());
        } catch (RuntimeException e) {
            body.put("code", "49999");
            body.put("msg", String.valueOf(e));
        }
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String account(String token) throws Fail {
        for (Object o : server.table("ezAccounts")) {
            JSONObject account = (JSONObject) o;
            if (account.getString("accessToken").equals(token)) {
                return account.getString("userId");
            }
        }
        throw new Fail("10002", "accessToken过期或异常");
    }

    private JSONObject find(String serial) {
        for (Object o : server.table("ezDevices")) {
            if (((JSONObject) o).getString("deviceSerial").equals(serial)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static void online(JSONObject d) throws Fail {
        if (d.getIntValue("status") != 1) {
            throw new Fail("20007", "设备不在线");
        }
    }

    private static void ptz(JSONObject d) throws Fail {
        online(d);
        if (!d.getBooleanValue("supportPtz")) {
            throw new Fail("60020", "不支持该命令");
        }
    }

    private static void channel(Map<String, String> p, JSONObject d) throws Fail {
        for (Object o : d.getJSONArray("channels")) {
            if (String.valueOf(((JSONObject) o).getIntValue("channelNo")).equals(p.get("channelNo"))) {
                return;
            }
        }
        throw new Fail("20001", "通道不存在");
    }

    private static int preset(Map<String, String> p, JSONObject d) throws Fail {
        int index = number(p, "index");
        if (!d.getJSONArray("presets").contains(index)) {
            throw new Fail("10001", "预置点不存在");
        }
        return index;
    }

    private static JSONObject enable(int value) {
        JSONObject data = new JSONObject();
        data.put("enable", value);
        return data;
    }

    private static int flag(Map<String, String> p, String name) throws Fail {
        int value = number(p, name);
        if (value != 0 && value != 1) {
            throw new Fail("10001", "参数错误");
        }
        return value;
    }

    private static int number(Map<String, String> p, String name) throws Fail {
        return (int) longValue(p, name);
    }

    private static long longValue(Map<String, String> p, String name) throws Fail {
        try {
            return Long.parseLong(p.get(name));
        } catch (RuntimeException e) {
            throw new Fail("10001", "参数错误: " + name);
        }
    }

    private static long millis(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
