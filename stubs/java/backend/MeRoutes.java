/*
 * Part of the backend stand-in: the me tab's endpoints. Service sites by code, the call binding,
 * system orders (as buyer or provider, by status, paged), their monthly statistics and the provider's
 * monthly income (completed and refunding orders, less the platform's fee), topics with
 * their picture and video entries, uploads, and the live room with its shop and cart.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class MeRoutes {
    /** The platform's fee on a month's completed orders, in percent of their amount. */
    private static final int COMMISSION_PERCENT = 5;
    private static final String[] STATUS_NAMES = {"", "未付款", "已付款", "处理中", "已完成", "已取消", "", "退款中"};

    static void register(BackendServer server) {
        server.route("getsystemorders", request -> {
            String userId = request.user().getString("userId");
            boolean asBuyer = "1".equals(request.param("type"));
            int status = Integer.parseInt(request.param("order_status", "0"));
            List<JSONObject> orders = select(server.table("meOrders"), o -> userId.equals(o.getString(asBuyer ? "buyerId" : "sellerId"))
                    && (status == 0 || status == o.getIntValue("status")));
            return orderPage(server, orders, request, asBuyer);
        });
        server.route("orderstatistics", request -> {
            String userId = request.user().getString("userId");
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(Long.parseLong(request.param("date")));
            List<JSONObject> orders = select(server.table("meOrders"), o -> {
                Calendar created = Calendar.getInstance();
                created.setTimeInMillis(o.getLongValue("createTime"));
                return userId.equals(o.getString("sellerId")) && created.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                        && created.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            });
            return orderPage(server, orders, request, false);
        });
        server.route("myincome", request -> {
            JSONObject user = request.user();
            List<JSONObject> orders = select(server.table("meOrders"), o -> user.getString("userId").equals(o.getString("sellerId")));
            orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
            List<JSONObject> months = new ArrayList<>();
            for (JSONObject order : orders) {
                Calendar month = Calendar.getInstance();
                month.setTimeInMillis(order.getLongValue("createTime"));
                month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
                month.set(Calendar.MILLISECOND, 0);
                if (months.isEmpty() || months.get(months.size() - 1).getLongValue("tarikhBil") != month.getTimeInMillis()) {
                    JSONObject row = new JSONObject(true);
                    row.put("tarikhBil", month.getTimeInMillis());
                    row.put("siteId", HomeRoutes.siteOf(server, user.getString("serviceSiteCode")).getString("id"));
                    months.add(row);
                }
                JSONObject row = months.get(months.size() - 1);
                int status = order.getIntValue("status");
                if (status == 4 || status == 7) {
                    String kind = status == 4 ? "completed" : "refund";
                    row.put(kind + "Order", row.getIntValue(kind + "Order") + 1);
                    row.put(kind + "Amount", row.getDoubleValue(kind + "Amount") + order.getDoubleValue("orderPrice"));
                }
            }
            for (JSONObject row : months) {
                int commission = (int) Math.round(row.getDoubleValue("completedAmount") * COMMISSION_PERCENT / 100);
                row.put("commission", commission);
                row.put("actualIncome", row.getDoubleValue("completedAmount") - commission);
            }
            JSONObject data = new JSONObject();
            data.put("result", months);
            return data;
        });

        server.route("getlist", request -> {
            String userId = request.user().getString("userId");
            String status = request.param("status", null);
            List<JSONObject> topics = select(server.table("meTopics"), t -> userId.equals(t.getString("userId"))
                    && (status == null || status.equals(t.getString("status"))));
            topics.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("time")).reversed());
            List<Object> page = new ArrayList<>();
            for (JSONObject topic : page(topics, request)) {
                page.add(copyWithout(topic, "bodies", "userId"));
            }
            JSONObject data = new JSONObject();
            data.put("result", page);
            return data;
        });
        server.route("add_banner", request -> {
            JSONObject topic = new JSONObject(true);
            topic.put("id", "t" + System.nanoTime());
            topic.put("userId", request.user().getString("userId"));
            topic.put("type", request.param("type"));
            fillTopic(topic, request);
            topic.put("bodies", new JSONArray());
            server.table("meTopics").add(topic);
            return copyWithout(topic, "bodies", "userId");
        });
        server.route("updetabanner", request -> {
            JSONObject topic = ownTopic(server, request);
            fillTopic(topic, request);
            return copyWithout(topic, "bodies", "userId");
        });
        server.route("banner_delete", request -> {
            server.table("meTopics").remove(ownTopic(server, request));
            return new JSONObject();
        });
        server.route("getthematiccontentlist", request -> bodies(ownTopic(server, request)));
        server.route("updatethematiccontentlist", request -> {
            JSONObject topic = ownTopic(server, request);
            JSONArray bodies = topic.getJSONArray("bodies");
            int index = indexOfSort(bodies, request.param("sort"));
            JSONObject body = bodies.getJSONObject(index);
            switch (request.param("type")) {
                case "1":
                    if (index > 0) {
                        bodies.remove(index);
                        bodies.add(index - 1, body);
                    }
                    break;
                case "2":
                    if (index < bodies.size() - 1) {
                        bodies.remove(index);
                        bodies.add(index + 1, body);
                    }
                    break;
                case "3":
                    bodies.remove(index);
                    bodies.add(0, body);
                    break;
                case "4":
                    bodies.remove(index);
                    break;
                default:
                    throw new BackendServer.Fail("未知的操作");
            }
            renumber(bodies);
            return bodies(topic);
        });
        server.route("add_banner_content", request -> {
            JSONObject topic = ownTopic(server, request);
            JSONObject body = new JSONObject(true);
            body.put("url", request.param("url"));
            body.put("text", request.param("text", ""));
            topic.getJSONArray("bodies").add(body);
            renumber(topic.getJSONArray("bodies"));
            return copyWithout(topic, "bodies", "userId");
        });
        server.route("updetabannercontent", request -> {
            JSONObject topic = ownTopic(server, request);
            JSONObject body = topic.getJSONArray("bodies").getJSONObject(indexOfSort(topic.getJSONArray("bodies"), request.param("sort")));
            body.put("url", request.param("url"));
            body.put("text", request.param("text", ""));
            return copyWithout(topic, "bodies", "userId");
        });
        server.route("upload_url", request -> {
            request.user();
            String stored = request.param("_files", "");
            if (stored.isEmpty()) {
                throw new BackendServer.Fail("没有上传的文件");
            }
            JSONArray images = new JSONArray();
            JSONArray videos = new JSONArray();
            JSONArray others = new JSONArray();
            for (String path : stored.split(",")) {
                String url = request.baseUrl() + path;
                String lower = path.toLowerCase();
                JSONObject file = new JSONObject(true);
                if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov")) {
                    file.put("oUrl", url);
                    videos.add(file);
                } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
                    file.put("originalUrl", url);
                    images.add(file);
                } else {
                    file.put("originalUrl", url);
                    others.add(file);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("images", images);
            data.put("videos", videos);
            data.put("others", others);
            // the upload server's reply also counts the files it got and kept
            JSONObject reply = new JSONObject(true);
            reply.put("resultCode", 1);
            reply.put("total", images.size() + videos.size() + others.size());
            reply.put("success", images.size() + videos.size() + others.size());
            reply.put("data", data);
            return new BackendServer.Raw("application/json; charset=utf-8", reply.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });

        server.route("liveinfo", request -> {
            request.user();
            String liveId = request.param("liveId");
            JSONObject data = new JSONObject();
            data.put("liveInfo", find(server.table("homeLiveRooms"), r -> liveId.equals(r.getString("liveId"))));
            if (data.get("liveInfo") == null) {
                throw new BackendServer.Fail("直播间不存在");
            }
            return data;
        });
        server.route("livegoodslist", request -> {
            String liveId = request.param("liveId");
            List<JSONObject> goods = select(server.table("meLiveGoods"), g -> liveId.equals(g.getString("liveId")));
            int pageSize = Integer.parseInt(request.param("pageSize", "10"));
            int currentPage = Integer.parseInt(request.param("currentPage", "1"));
            int from = Math.min((currentPage - 1) * pageSize, goods.size());
            int to = Math.min(from + pageSize, goods.size());
            List<Object> list = new ArrayList<>();
            for (JSONObject item : goods.subList(from, to)) {
                list.add(copyWithout(item, "liveId"));
            }
            JSONObject data = new JSONObject(true);
            data.put("list", list);
            data.put("hasNextPage", to < goods.size());
            data.put("total", cartCount(server, request.param("uid"), liveId));
            return data;
        });
        server.route("livegoodsadd", request -> {
            String uid = request.param("uid");
            String liveId = request.param("liveId");
            String productId = request.param("productId");
            String priceId = request.param("priceId");
            int amount = Integer.parseInt(request.param("productAmount"));
            JSONObject goods = find(server.table("meLiveGoods"), g -> liveId.equals(g.getString("liveId")) && productId.equals(g.getString("goodsId")));
            JSONObject price = goods == null ? null : find(goods.getJSONArray("price"), p -> priceId.equals(p.getString("priceId")));
            if (price == null) {
                throw new BackendServer.Fail("商品不存在");
            }
            JSONObject entry = find(server.table("meLiveCarts"), c -> uid.equals(c.getString("uid")) && liveId.equals(c.getString("liveId"))
                    && productId.equals(c.getString("productId")) && priceId.equals(c.getString("priceId")));
            int inCart = entry == null ? 0 : entry.getIntValue("amount");
            if (amount < 1 || inCart + amount > price.getIntValue("stockAmount")) {
                throw new BackendServer.Fail("库存不足");
            }
            if (entry == null) {
                entry = new JSONObject(true);
                entry.put("uid", uid);
                entry.put("liveId", liveId);
                entry.put("productId", productId);
                entry.put("priceId", priceId);
                server.table("meLiveCarts").add(entry);
            }
            entry.put("amount", inCart + amount);
            JSONObject data = new JSONObject();
            data.put("count", cartCount(server, uid, liveId));
            return data;
        });
    }

    private static JSONObject orderPage(BackendServer server, List<JSONObject> orders, BackendServer.Request request, boolean asBuyer) {
        orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
        double total = 0;
        for (JSONObject order : orders) {
            total += order.getDoubleValue("orderPrice");
        }
        List<Object> list = new ArrayList<>();
        for (JSONObject order : page(orders, request)) {
            JSONObject row = copyWithout(order, "buyerId", "sellerId", "status");
            row.put("orderStatus", STATUS_NAMES[order.getIntValue("status")]);
            row.put("detailUrl", request.baseUrl() + "h5_order_detail?orderId=" + order.getString("orderId"));
            if (asBuyer) {
                row.put("sellerUserId", order.getString("sellerId"));
            } else {
                row.put("accountId", order.getIntValue("buyerId"));
                row.put("sellerUserId", order.getIntValue("sellerId"));
            }
            list.add(row);
        }
        JSONObject statistics = new JSONObject(true);
        statistics.put("count", orders.size());
        statistics.put("total", total);
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        data.put("statistics", statistics);
        return data;
    }

    private static List<JSONObject> page(List<JSONObject> rows, BackendServer.Request request) {
        int pageSize = Integer.parseInt(request.param("pageSize", "10"));
        int pageIndex = Integer.parseInt(request.param("pageIndex", "0"));
        int from = Math.min(pageIndex * pageSize, rows.size());
        return rows.subList(from, Math.min(from + pageSize, rows.size()));
    }

    private static void fillTopic(JSONObject topic, BackendServer.Request request) throws BackendServer.Fail {
        topic.put("title", request.param("title"));
        topic.put("content", request.param("content", ""));
        topic.put("coverUrl", request.param("coverUrl", ""));
        int status = Integer.parseInt(request.param("status", "0"));
        if (status < 0 || status > 2) {
            throw new BackendServer.Fail("状态不对");
        }
        topic.put("status", status);
        topic.put("time", System.currentTimeMillis());
    }

    private static JSONObject ownTopic(BackendServer server, BackendServer.Request request) throws BackendServer.Fail {
        String userId = request.user().getString("userId");
        String id = request.param("id");
        JSONObject topic = find(server.table("meTopics"), t -> id.equals(t.getString("id")) && userId.equals(t.getString("userId")));
        if (topic == null) {
            throw new BackendServer.Fail("专题不存在");
        }
        return topic;
    }

    private static JSONObject bodies(JSONObject topic) {
        JSONObject data = new JSONObject();
        data.put("bodies", topic.getJSONArray("bodies"));
        return data;
    }

    private static int indexOfSort(JSONArray bodies, String sort) throws BackendServer.Fail {
        for (int i = 0; i < bodies.size(); i++) {
            if (sort.equals(bodies.getJSONObject(i).getString("sort"))) {
                return i;
            }
        }
        throw new BackendServer.Fail("内容不存在");
    }

    private static void renumber(JSONArray bodies) {
        for (int i = 0; i < bodies.size(); i++) {
            bodies.getJSONObject(i).put("sort", i + 1);
        }
    }

    private static int cartCount(BackendServer server, String uid, String liveId) {
        int count = 0;
        for (JSONObject entry : select(server.table("meLiveCarts"), c -> uid.equals(c.getString("uid")) && liveId.equals(c.getString("liveId")))) {
            count += entry.getIntValue("amount");
        }
        return count;
    }

    private static JSONObject copyWithout(JSONObject row, String... keys) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(row);
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    private static List<JSONObject> select(JSONArray table, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) {
            if (filter.test(table.getJSONObject(i))) {
                rows.add(table.getJSONObject(i));
            }
        }
        return rows;
    }

    private static JSONObject find(JSONArray table, Predicate<JSONObject> filter) {
        List<JSONObject> rows = select(table, filter);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
