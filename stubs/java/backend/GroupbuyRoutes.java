/*
 * Part of the backend stand-in: group buying. Pickup points (searched by address), goods by
 * category or keyword, each user's cart, orders made from it with their status, and WeChat's
 * payment notice (wxpay_notify, which WeChat's server sends once a payment is made; no app call
 * makes it, so orders stay unpaid unless a test sends it).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class GroupbuyRoutes {
    static void register(BackendServer server) {
        route(server, "getnearpickstore", request -> {
            request.user();
            return server.table("groupbuy_pickpoints");
        });
        route(server, "get_pickups", request -> {
            request.user();
            String keyWords = request.param("keyWords", "");
            List<Object> found = new ArrayList<>();
            for (Object o : server.table("groupbuy_pickpoints")) {
                if (((JSONObject) o).getString("location").contains(keyWords)) {
                    found.add(o);
                }
            }
            return found;
        });
        route(server, "get_pickup_by_id", request -> {
            request.user();
            return find(server.table("groupbuy_pickpoints"), "_id", request.param("id", ""), "自提点不存在");
        });
        route(server, "set_pickup", request -> {
            JSONObject user = request.user();
            String pickupId = request.param("pickupId");
            find(server.table("groupbuy_pickpoints"), "_id", pickupId, "自提点不存在");
            user.put("pickupId", pickupId);
            return null;
        });
        route(server, "groupbuy_goodstype", request -> {
            request.user();
            return server.table("groupbuy_types");
        });
        route(server, "groupbuy_goodslist", request -> {
            request.user();
            String categoryId = request.param("categoryId", null);
            String keyWords = request.param("keyWords", null);
            List<Object> found = new ArrayList<>();
            for (Object o : server.table("groupbuy_goods")) {
                JSONObject goods = (JSONObject) o;
                if ((categoryId == null || categoryId.equals(goods.getJSONObject("shelf").getString("categoryId")))
                        && (keyWords == null || goods.getJSONObject("commodity").getString("name").contains(keyWords))) {
                    found.add(goods);
                }
            }
            return page(found, request);
        });
        route(server, "get_commoditydetial", request -> {
            request.user();
            JSONObject goods = (JSONObject) goods(server, request.param("shelfId")).clone();
            goods.put("leftTime", goods.getJSONObject("shelf").getLongValue("closingTime") - System.currentTimeMillis());
            return goods;
        });
        route(server, "add_goods", request -> {
            String userId = request.user().getString("userId");
            String shelfId = request.param("shelfId");
            JSONObject shelf = goods(server, shelfId).getJSONObject("shelf");
            int num;
            try {
                num = Integer.parseInt(request.param("num"));
            } catch (NumberFormatException e) {
                throw new BackendServer.Fail("数量有误");
            }
            JSONObject row = cartRow(server, userId, shelfId);
            int total = (row == null ? 0 : row.getIntValue("num")) + num;
            if (num > 0 && (total > shelf.getIntValue("personalLimit")
                    || total > shelf.getIntValue("totalLimit") - shelf.getIntValue("totalNum"))) {
                throw new BackendServer.Fail("库存不足");
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("userId", userId);
                row.put("shelfId", shelfId);
                server.table("groupbuy_carts").add(row);
            }
            if (total > 0) {
                row.put("num", total);
            } else {
                server.table("groupbuy_carts").remove(row);
            }
            return null;
        });
        route(server, "get_cart", request -> {
            String userId = request.user().getString("userId");
            JSONArray rows = new JSONArray();
            for (Object o : server.table("groupbuy_carts")) {
                JSONObject row = (JSONObject) o;
                if (userId.equals(row.getString("userId"))) {
                    JSONObject goods = (JSONObject) goods(server, row.getString("shelfId")).clone();
                    goods.put("num", row.getIntValue("num"));
                    goods.put("state", 0);
                    rows.add(goods);
                }
            }
            JSONObject cart = new JSONObject();
            cart.put("commodityVo", rows);
            return cart;
        });
        route(server, "deleteshoppingcat", request -> {
            String userId = request.user().getString("userId");
            for (String shelfId : request.param("shelfIds").split(",")) {
                JSONObject row = cartRow(server, userId, shelfId);
                if (row != null) {
                    server.table("groupbuy_carts").remove(row);
                }
            }
            return null;
        });
        route(server, "order_create", request -> {
            JSONObject user = request.user();
            JSONObject pickup = find(server.table("groupbuy_pickpoints"), "_id", user.getString("pickupId"), "请先选择自提点");
            JSONArray items = JSON.parseArray(request.param("commoditys"));
            if (items.isEmpty()) {
                throw new BackendServer.Fail("没有商品");
            }
            JSONArray commodities = new JSONArray();
            double total = 0;
            int count = 0;
            for (Object o : items) {
                JSONObject item = (JSONObject) o;
                JSONObject goods = goods(server, item.getJSONObject("shelf").getString("id"));
                JSONObject shelf = goods.getJSONObject("shelf");
                int num = item.getIntValue("num");
                if (num < 1 || num > shelf.getIntValue("totalLimit") - shelf.getIntValue("totalNum")) {
                    throw new BackendServer.Fail(goods.getJSONObject("commodity").getString("name") + " 库存不足");
                }
                JSONObject line = (JSONObject) goods.clone();
                line.put("num", num);
                commodities.add(line);
                total += goods.getJSONObject("commodity").getDoubleValue("sellPrice") * num;
                count += num;
            }
            for (Object o : commodities) {
                JSONObject shelf = goods(server, ((JSONObject) o).getJSONObject("shelf").getString("id")).getJSONObject("shelf");
                shelf.put("totalNum", shelf.getIntValue("totalNum") + ((JSONObject) o).getIntValue("num"));
            }
            JSONArray orders = server.table("groupbuy_orders");
            long now = System.currentTimeMillis();
            JSONObject order = new JSONObject(true);
            order.put("id", "o" + (orders.size() + 1));
            order.put("orderNo", "GB" + now + orders.size());
            order.put("userId", user.getString("userId"));
            order.put("status", 1);
            order.put("orderTime", now);
            order.put("totalCount", count);
            order.put("toPaid", Math.round(total * 100) / 100.0);
            order.put("totalValue", Math.round(total * 100) / 100.0);
            order.put("pickupNo", "");
            order.put("remark", request.param("remark", ""));
            order.put("pickupId", pickup.getString("_id"));
            order.put("commodities", commodities);
            orders.add(order);
            JSONObject created = new JSONObject();
            created.put("orderNo", order.getString("orderNo"));
            created.put("toPaid", order.getDoubleValue("toPaid"));
            return created;
        });
        route(server, "getordersbystatus", request -> {
            String userId = request.user().getString("userId");
            String status = request.param("status", null);
            List<Object> found = new ArrayList<>();
            for (Object o : server.table("groupbuy_orders")) {
                JSONObject order = (JSONObject) o;
                if (userId.equals(order.getString("userId")) && (status == null || status.equals(order.getString("status")))) {
                    found.add(order);
                }
            }
            found.sort(Comparator.comparingLong(o -> -((JSONObject) o).getLongValue("orderTime")));
            return page(found, request);
        });
        route(server, "order_detail", request -> {
            JSONObject user = request.user();
            JSONObject order = find(server.table("groupbuy_orders"), "id", request.param("id", ""), "订单不存在");
            if (!user.getString("userId").equals(order.getString("userId"))) {
                throw new BackendServer.Fail("订单不存在");
            }
            JSONObject detail = (JSONObject) order.clone();
            JSONObject pickup = find(server.table("groupbuy_pickpoints"), "_id", order.getString("pickupId"), "自提点不存在");
            detail.put("receiverName", user.getString("nickName"));
            detail.put("receiverPhone", user.getString("telephone"));
            detail.put("pickupName", pickup.getString("name"));
            detail.put("pickupLocation", pickup.getString("location"));
            detail.put("pickupPhone", pickup.getString("phone"));
            return detail;
        });
        route(server, "payorderfast", request -> {
            JSONObject order = unpaid(server, request.user(), request.param("orderId"));
            if (Math.abs(Double.parseDouble(request.param("amount")) - order.getDoubleValue("price")) > 0.001) {
                throw new BackendServer.Fail("金额有误");
            }
            // the https address of the online cashier's page of this order (WebRoutes' yeepay), on this machine
            return server.httpsUrl() + "yeepay?orderId=" + order.getString("orderId");
        });
        route(server, "wxpay_notify", request -> {
            paid(find(server.table("groupbuy_orders"), "orderNo", request.param("orderNo"), "订单不存在"));
            return null;
        });
    }

    /** Marks an unpaid group-buy order paid: waiting for pickup, with its pickup number. */
    static void paid(JSONObject order) throws BackendServer.Fail {
        if (order.getIntValue("status") != 1) {
            throw new BackendServer.Fail("订单已支付");
        }
        order.put("status", 2);
        order.put("pickupNo", order.getString("id").substring(1) + "0000");
    }

    /** Registers the route; its reply's pictures ("pic", "logo", "detailPic": paths under files/) become addresses. */
    private static void route(BackendServer server, String name, BackendServer.Route route) {
        server.route(name, request -> withAddresses(route.handle(request), request.baseUrl() + "files/"));
    }

    private static Object withAddresses(Object reply, String files) {
        if (reply == null || reply instanceof String) {
            return reply;
        }
        Object copy = JSON.parse(JSON.toJSONString(reply));
        address(copy, files);
        return copy;
    }

    private static void address(Object node, String files) {
        if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) {
                address(o, files);
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (String key : new String[]{"pic", "logo"}) {
                if (object.getString(key) != null && !object.getString(key).isEmpty()) {
                    object.put(key, files + object.getString(key));
                }
            }
            JSONArray detailPic = object.getJSONArray("detailPic");
            if (detailPic != null) {
                for (int i = 0; i < detailPic.size(); i++) {
                    detailPic.set(i, files + detailPic.getString(i));
                }
            }
            for (Object value : object.values()) {
                if (value instanceof JSONObject) {
                    address(value, files);
                } else if (value instanceof JSONArray && value != detailPic) {
                    address(value, files);
                }
            }
        }
    }

    /** The user's unpaid order of that number, group-buy or service, as the online cashier takes it. */
    private static JSONObject unpaid(BackendServer server, JSONObject user, String orderNo) throws BackendServer.Fail {
        JSONObject order = WebRoutes.cashierOrder(server, orderNo);
        if (!user.getString("userId").equals(order.getString("userId"))) {
            throw new BackendServer.Fail("订单不存在");
        }
        if (order.getIntValue("orderStatus") != 1) {
            throw new BackendServer.Fail("订单已支付");
        }
        return order;
    }

    private static JSONObject goods(BackendServer server, String shelfId) throws BackendServer.Fail {
        for (Object o : server.table("groupbuy_goods")) {
            JSONObject goods = (JSONObject) o;
            if (shelfId.equals(goods.getJSONObject("shelf").getString("id"))) {
                return goods;
            }
        }
        throw new BackendServer.Fail("商品不存在");
    }

    private static JSONObject cartRow(BackendServer server, String userId, String shelfId) {
        for (Object o : server.table("groupbuy_carts")) {
            JSONObject row = (JSONObject) o;
            if (userId.equals(row.getString("userId")) && shelfId.equals(row.getString("shelfId"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray table, String key, String value, String missing) throws BackendServer.Fail {
        for (Object o : table) {
            JSONObject row = (JSONObject) o;
            if (value != null && value.equals(row.getString(key))) {
                return row;
            }
        }
        throw new BackendServer.Fail(missing);
    }

    /** The rows of page pageIndex (from 0) of pageSize rows. */
    private static List<Object> page(List<Object> rows, BackendServer.Request request) {
        int size = Integer.parseInt(request.param("pageSize", "10"));
        int from = Math.min(rows.size(), Integer.parseInt(request.param("pageIndex", "0")) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
