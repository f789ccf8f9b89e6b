/*
 * Part of the backend stand-in: service sites (lists by members or distance, search by name, the
 * site's coordinates), their members (paging, search, villager authorisation, labels, phone) and
 * their group chat rooms. Station fields of the users ("stationUsers" in seed-station.json) are
 * merged into the users table at start.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class StationRoutes {
    static void register(BackendServer server) {
        mergeUsers(server);
        server.route("getsitebycode", request -> {
            request.user();
            JSONObject site = findSite(server, request.param("code", ""));
            for (Object o : server.table("stationSites")) {
                if (site == null && request.param("id", "").equals(((JSONObject) o).getString("id"))) {
                    site = (JSONObject) o;
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("site", site == null ? null : siteView(site, null));
            return reply;
        });
        server.route("gethometowninfo", request -> {
            JSONObject hometown = request.user().getJSONObject("hometown");
            if (hometown == null) {
                throw new BackendServer.Fail("未设置家乡");
            }
            return hometown;
        });
        server.route("nearservicesite", request -> {
            request.user();
            List<JSONObject> sites = sortedSites(server, request, null);
            int pageIndex = Integer.parseInt(request.param("pageIndex", "0"));
            int pageSize = Integer.parseInt(request.param("pageSize", "10"));
            int from = Math.min(pageIndex * pageSize, sites.size());
            return sites.subList(from, Math.min(from + pageSize, sites.size()));
        });
        server.route("getsitesbyname", request -> {
            request.user();
            return sortedSites(server, request, request.param("siteName"));
        });
        server.route("locationadjust", request -> {
            JSONObject site = agentSite(server, request, request.param("code"));
            site.put("longitude", Double.parseDouble(request.param("longitude")));
            site.put("latitude", Double.parseDouble(request.param("latitude")));
            return null;
        });
        server.route("userbyservicesite", request -> {
            request.user();
            List<JSONObject> members = members(server, request.param("code"), null);
            int pageIndex = Integer.parseInt(request.param("pageIndex", "0"));
            int pageSize = Integer.parseInt(request.param("pageSize", "20"));
            int from = Math.min(pageIndex * pageSize, members.size());
            return members.subList(from, Math.min(from + pageSize, members.size()));
        });
        server.route("getuserbyname", request -> {
            request.user();
            return members(server, request.param("code"), request.param("name"));
        });
        server.route("getuserbyid", request -> {
            request.user();
            return server.table("stationLables");
        });
        server.route("isauth", request -> {
            request.user();
            JSONObject user = findUser(server, request.param("userId"));
            JSONArray auth = user.getJSONArray("villagerAuthSet");
            JSONObject reply = new JSONObject();
            reply.put("result", auth != null && auth.contains(request.param("code")));
            return reply;
        });
        server.route("villaggerauth", request -> {
            String code = request.param("code");
            agentSite(server, request, code);
            JSONObject user = findUser(server, request.param("toUserId"));
            if (!code.equals(user.getString("serviceSiteCode"))) {
                throw new BackendServer.Fail("该用户不是本站用户");
            }
            JSONArray auth = user.getJSONArray("villagerAuthSet");
            if (auth == null) {
                auth = new JSONArray();
                user.put("villagerAuthSet", auth);
            }
            if (!auth.contains(code)) {
                auth.add(code);
            }
            return null;
        });
        server.route("updatelable", request -> {
            String code = request.param("serviceSiteCode");
            agentSite(server, request, code);
            JSONObject user = findUser(server, request.param("toUserId"));
            JSONArray auth = user.getJSONArray("villagerAuthSet");
            if (auth == null || !auth.contains(code)) {
                throw new BackendServer.Fail("该用户还没有被认证");
            }
            JSONArray lables = new JSONArray();
            for (String id : request.param("list", "").split(",")) {
                for (Object o : server.table("stationLables")) {
                    if (((JSONObject) o).getString("id").equals(id.trim())) {
                        lables.add(o);
                    }
                }
            }
            JSONArray siteLable = user.getJSONArray("siteLable");
            if (siteLable == null) {
                siteLable = new JSONArray();
                user.put("siteLable", siteLable);
            }
            siteLable.removeIf(o -> code.equals(((JSONObject) o).getString("code")));
            JSONObject entry = new JSONObject();
            entry.put("code", code);
            entry.put("lables", lables);
            siteLable.add(entry);
            return lables;
        });
        server.route("getuserphone", request -> {
            request.user();
            JSONObject reply = new JSONObject();
            reply.put("phone", findUser(server, request.param("userId")).getString("phone"));
            return reply;
        });
        server.route("getroom", request -> {
            request.user();
            String roomId = request.param("roomId");
            for (Object o : server.table("stationRooms")) {
                if (roomId.equals(((JSONObject) o).getString("roomId"))) {
                    return o;
                }
            }
            throw new BackendServer.Fail("房间不存在");
        });
    }

    private static void mergeUsers(BackendServer server) {
        JSONObject extra = server.object("stationUsers");
        if (extra == null) {
            return;
        }
        for (Map.Entry<String, Object> e : extra.entrySet()) {
            JSONObject fields = (JSONObject) e.getValue();
            JSONObject user = null;
            for (Object o : server.table("users")) {
                if (e.getKey().equals(((JSONObject) o).getString("userId"))) {
                    user = (JSONObject) o;
                }
            }
            if (user == null) {
                user = new JSONObject(true);
                user.put("userId", e.getKey());
                server.table("users").add(user);
            }
            user.putAll(fields);
        }
    }

    private static JSONObject findSite(BackendServer server, String code) {
        for (Object o : server.table("stationSites")) {
            if (code.equals(((JSONObject) o).getString("code"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject findUser(BackendServer server, String userId) throws BackendServer.Fail {
        for (Object o : server.table("users")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return (JSONObject) o;
            }
        }
        throw new BackendServer.Fail("用户不存在");
    }

    /** The site of a code whose agent is the requesting user. */
    private static JSONObject agentSite(BackendServer server, BackendServer.Request request, String code) throws BackendServer.Fail {
        JSONObject self = request.user();
        JSONObject site = findSite(server, code);
        if (site == null) {
            throw new BackendServer.Fail("站点不存在");
        }
        if (!self.getString("userId").equals(site.getString("agenterId"))) {
            throw new BackendServer.Fail("只有站长可以操作");
        }
        return site;
    }

    /** The sites (whose name holds siteName, when given): type "1" by members, else by distance. */
    private static List<JSONObject> sortedSites(BackendServer server, BackendServer.Request request, String siteName) throws BackendServer.Fail {
        double lon = Double.parseDouble(request.param("longitude"));
        double lat = Double.parseDouble(request.param("latitude"));
        List<JSONObject> sites = new ArrayList<>();
        for (Object o : server.table("stationSites")) {
            JSONObject site = (JSONObject) o;
            if (siteName == null || site.getString("name").contains(siteName)) {
                sites.add(siteView(site, distance(lat, lon, site.getDoubleValue("latitude"), site.getDoubleValue("longitude"))));
            }
        }
        if ("1".equals(request.param("type", "0"))) {
            sites.sort(Comparator.comparingInt((JSONObject s) -> -s.getIntValue("peopleNum")).thenComparing(s -> s.getString("code")));
        } else {
            sites.sort(Comparator.comparingDouble((JSONObject s) -> s.getDoubleValue("distance")).thenComparing(s -> s.getString("code")));
        }
        return sites;
    }

    private static JSONObject siteView(JSONObject site, Double distance) {
        JSONObject view = (JSONObject) site.clone();
        if (distance != null) {
            view.put("distance", distance);
        }
        return view;
    }

    /** Members of a site (whose nick name holds name, when given), by user id, without their tokens. */
    private static List<JSONObject> members(BackendServer server, String code, String name) {
        List<JSONObject> members = new ArrayList<>();
        for (Object o : server.table("users")) {
            JSONObject user = (JSONObject) o;
            if (code.equals(user.getString("serviceSiteCode"))
                    && (name == null || user.getString("nickName").contains(name))) {
                JSONObject view = (JSONObject) user.clone();
                view.remove("accessToken");
                view.remove("hometown");
                members.add(view);
            }
        }
        members.sort(Comparator.comparing(u -> u.getString("userId")));
        return members;
    }

    /** Great-circle distance in kilometres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
