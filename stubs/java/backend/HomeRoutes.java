/*
 * Part of the backend stand-in: the home page of a service site (its own banner, services and care
 * block from the seed's homeSiteBlocks; statistics, recommends, live rooms), the use of a service,
 * the home search with praise, the live list, and the area endpoints (communities of a street, the
 * areas of a position, hometown and residence). Area names come from the area file the app ships
 * (src/main/assets/area.json); the live rooms' group rooms are added to the "rooms" table at start.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class HomeRoutes {
    static final File AREA_FILE = new File("src/main/assets/area.json");

    static void register(BackendServer server) {
        for (Object o : server.table("homeLiveRooms")) {
            JSONObject live = (JSONObject) o;
            JSONObject room = new JSONObject(true);
            room.put("id", live.getString("liveGroupCode"));
            room.put("jid", "jid" + live.getString("liveGroupCode"));
            room.put("name", live.getString("liveName"));
            room.put("nickName", live.getString("liveName"));
            room.put("userId", live.getString("createUser"));
            room.put("isNeedVerify", 0);
            room.put("members", new JSONArray());
            server.table("rooms").add(room);
        }
        server.route("getstoreinfo", request -> {
            JSONObject site = siteOf(server, request.user().getString("serviceSiteCode"));
            JSONObject store = new JSONObject(true);
            store.put("storeId", site.getString("id"));
            store.put("storeName", site.getString("name"));
            return store;
        });
        server.route("gethomedata", request -> {
            JSONObject user = request.user();
            String code = request.param("code", "");
            JSONObject site = siteOf(server, code);
            JSONObject home = (JSONObject) server.object("homeData").clone();
            // the site's own banner, services and care block; a site with none shows none
            JSONObject block = server.object("homeSiteBlocks").getJSONObject(site.getString("code"));
            home.putAll(block != null ? block : JSON.parseObject("{banner:[],myServices:[],selectionServices:[]}"));
            JSONObject siteView = new JSONObject(true);
            siteView.put("id", site.getString("id"));
            // a site serving the asked area answers under the asked code; another (the first site) under its own
            siteView.put("code", code.startsWith(site.getString("code")) ? code : site.getString("code"));
            siteView.put("name", site.getString("name"));
            home.put("site", siteView);
            JSONObject statistics = server.object("homeStatistics").getJSONObject(site.getString("code"));
            home.put("statistics", statistics);
            home.put("isShow", statistics != null);
            home.put("recommends", page(recommends(server, user, site.getString("code"), null), 0, 10));
            home.put("liveRoom", page(liveRooms(server, site.getString("id")), 0, 2));
            return files(request, home);
        });
        server.route("saverecord", request -> {
            JSONObject record = new JSONObject(true);
            record.put("userId", request.user().getString("userId"));
            record.put("serviceTypeId", request.param("serviceTypeId"));
            server.table("homeServiceRecords").add(record);
            return null;
        });
        server.route("homehotsearch", request -> {
            request.user();
            JSONObject reply = new JSONObject(true);
            reply.put("hotWords", server.table("homeHotWords"));
            return reply;
        });
        server.route("homerecommendlist", request -> {
            JSONObject user = request.user();
            int pageIndex = Integer.parseInt(request.param("pageIndex", "0"));
            int pageSize = Integer.parseInt(request.param("pageSize", "10"));
            JSONObject reply = new JSONObject(true);
            reply.put("recommends", page(recommends(server, user, siteOf(server, request.param("code", "")).getString("code"),
                    request.param("keyWords", "")), pageIndex, pageSize));
            return files(request, reply);
        });
        server.route("praisecase", request -> {
            String userId = request.user().getString("userId");
            JSONObject recommend = null;
            for (Object o : server.table("homeRecommends")) {
                if (request.param("recommendId").equals(((JSONObject) o).getString("id"))) {
                    recommend = (JSONObject) o;
                }
            }
            if (recommend == null) {
                throw new BackendServer.Fail("内容不存在");
            }
            JSONArray praisers = recommend.getJSONArray("praisers");
            boolean praise = !praisers.contains(userId);
            if (praise) {
                praisers.add(userId);
            } else {
                praisers.remove(userId);
            }
            JSONObject reply = new JSONObject(true);
            reply.put("praiseNum", praisers.size());
            reply.put("praiseOr", praise);
            return reply;
        });
        server.route("livelist", request -> {
            // asked with the user's id (uid), no access token
            request.param("uid");
            // Pages count from 1; a page below 1 is the first.
            int currentPage = Math.max(1, Integer.parseInt(request.param("currentPage", "1")));
            int pageSize = Integer.parseInt(request.param("pageSize", "10"));
            List<JSONObject> rooms = liveRooms(server, request.param("sid", ""));
            JSONObject reply = new JSONObject(true);
            reply.put("list", page(rooms, currentPage - 1, pageSize));
            reply.put("hasNextPage", currentPage * pageSize < rooms.size());
            return files(request, reply);
        });
        server.route("nextarea", request -> {
            request.user();
            String code = request.param("code");
            JSONArray communities = new JSONArray();
            for (Object o : server.table("homeCommunities")) {
                JSONObject community = (JSONObject) o;
                if (code.equals(community.getString("streetCode"))) {
                    JSONObject view = (JSONObject) community.clone();
                    view.remove("streetCode");
                    communities.add(view);
                }
            }
            return communities;
        });
        server.route("locationarea", request -> {
            request.user();
            JSONObject reply = new JSONObject(true);
            JSONArray level = areas();
            String[] keys = {"province", "city", "town", "street"};
            for (int i = 0; i < keys.length && level != null; i++) {
                JSONObject found = byName(level, request.param("area" + (i + 1), ""));
                if (found == null) {
                    break;
                }
                JSONObject area = new JSONObject(true);
                area.put("code", found.getString("code"));
                area.put("shortName", found.getString("shortName"));
                reply.put(keys[i], area);
                level = found.getJSONArray("list");
            }
            return reply;
        });
        server.route("sethometown", request -> {
            JSONObject user = request.user();
            String code = request.param("hometownCode");
            String left = user.getString("serviceSitemodified");
            int modified = left == null || left.isEmpty() ? 1 : Integer.parseInt(left);
            if (modified <= 0) {
                throw new BackendServer.Fail("家乡修改次数已用完");
            }
            user.put("serviceSitemodified", String.valueOf(modified - 1));
            user.put("hometownCode", code);
            JSONObject site = siteOf(server, code);
            user.put("serviceSiteCode", site.getString("code"));
            JSONObject reply = new JSONObject(true);
            reply.put("code", site.getString("code"));
            return reply;
        });
        server.route("setresidence", request -> {
            JSONObject user = request.user();
            user.put("residenceCode", request.param("residenceCode"));
            JSONObject reply = new JSONObject(true);
            reply.put("message", "设置成功");
            return reply;
        });
    }

    /**
     * The service site of an area code: the site of that code, else the site of the street the
     * code lies in (a community's code begins with its street's), else the first site.
     */
    static JSONObject siteOf(BackendServer server, String code) {
        JSONObject best = null;
        for (Object o : server.table("stationSites")) {
            JSONObject site = (JSONObject) o;
            String siteCode = site.getString("code");
            if (code != null && code.startsWith(siteCode)
                    && (best == null || siteCode.length() > best.getString("code").length())) {
                best = site;
            }
        }
        return best != null ? best : server.table("stationSites").getJSONObject(0);
    }

    /** The recommends of a site (holding the key words in their title, when given), as the user sees them. */
    private static List<JSONObject> recommends(BackendServer server, JSONObject user, String siteCode, String keyWords) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.table("homeRecommends")) {
            JSONObject recommend = (JSONObject) o;
            if (!siteCode.equals(recommend.getString("siteCode"))
                    || keyWords != null && !recommend.getString("title").contains(keyWords)) {
                continue;
            }
            JSONArray praisers = recommend.getJSONArray("praisers");
            JSONObject view = (JSONObject) recommend.clone();
            view.remove("praisers");
            view.remove("siteCode");
            view.put("praiseNum", praisers.size());
            view.put("praiseOr", praisers.contains(user.getString("userId")));
            list.add(view);
        }
        return list;
    }

    /** The live rooms of a site (by its id), rooms live now first; all rooms when no site has that id. */
    private static List<JSONObject> liveRooms(BackendServer server, String siteId) {
        boolean known = false;
        for (Object o : server.table("stationSites")) {
            known |= siteId.equals(((JSONObject) o).getString("id"));
        }
        List<JSONObject> rooms = new ArrayList<>();
        for (Object o : server.table("homeLiveRooms")) {
            JSONObject room = (JSONObject) o;
            if (!known || siteId.equals(room.getString("siteId"))) {
                rooms.add(room);
            }
        }
        // "-2" live now, "-1" a preview
        rooms.sort((a, b) -> b.getJSONObject("online").getString("value")
                .compareTo(a.getJSONObject("online").getString("value")));
        return rooms;
    }

    /** The reply with each "files/..." address made an address of this server. */
    private static Object files(BackendServer.Request request, Object reply) {
        return JSON.parse(JSON.toJSONString(reply).replace("\"files/", "\"" + request.baseUrl() + "files/"));
    }

    private static List<JSONObject> page(List<JSONObject> list, int pageIndex, int pageSize) {
        int from = Math.min(pageIndex * pageSize, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
    }

    private static JSONArray areas() throws BackendServer.Fail {
        try {
            return JSON.parseArray(new String(Files.readAllBytes(AREA_FILE.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new BackendServer.Fail("地区数据不可用");
        }
    }

    private static JSONObject byName(JSONArray level, String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (Object o : level) {
            JSONObject area = (JSONObject) o;
            String shortName = area.getString("shortName");
            if (shortName.startsWith(name) || name.startsWith(shortName)) {
                return area;
            }
        }
        return null;
    }
}
