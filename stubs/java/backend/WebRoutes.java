/*
 * Part of the backend stand-in: what the H5 web screens call. The H5 pages (AppConfig's H5_*)
 * are small HTML pages that call the app's JavaScript bridge ("android"); the yeepay page stands in
 * for the online cashier the app opens for a service or group-buy order, and yeepay_pay for its
 * payment notice (which Yeepay's server sends; no page or app call makes it, so orders stay unpaid
 * unless a test sends it); uploads, collections, complaints, payment codes and group rooms work
 * over the in-memory tables.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class WebRoutes {
    static void register(BackendServer server) {
        server.route("h5_login", request -> html("登录", "<p id='uid'>" + esc(request.param("uid", "")) + "</p>"));
        server.route("h5_my_address", request -> html("我的地址",
                "<p id='user'></p><p id='location'></p>"
                        + "<script>document.getElementById('user').innerText=android.getUserBean();"
                        + "document.getElementById('location').innerText=android.getLocation();</script>"
                        + "<button onclick='android.requestQrCodeScan()'>扫一扫</button>"
                        + "<script>function _logistics(s){document.getElementById('location').innerText=s;}</script>"));
        server.route("h5_my_check", request -> html("我的审核",
                "<p id='user'></p><script>document.getElementById('user').innerText=android.getUserInfo('"
                        + esc(request.param("uid", "")) + "');</script>"
                        + "<button onclick=\"android.toCall('13800000002')\">联系站长</button>"
                        + "<button onclick=\"android.toChat('10086002','李站长')\">发消息</button>"));
        server.route("h5_my_publish", request -> html("我的发布",
                "<img src='files/h5/banner.png' alt='banner'/><img id='img' alt=''/>"
                        + "<button onclick='android.submitPicture(1)'>上传图片</button>"
                        + "<script>android.setShareData('我的发布','', '村里的新鲜事','" + request.baseUrl()
                        + "h5_my_publish?uid=" + esc(request.param("uid", "")) + "','publish',true);"
                        + "android.canChangeFontSize(true);"
                        + "function _imgUrl(u,t){document.getElementById('img').src=u;}</script>"));
        server.route("h5_shopingcart", request -> {
            String uid = request.param("uid", "");
            StringBuilder rows = new StringBuilder("<ul>");
            for (Object o : server.table("serviceOrders")) {
                JSONObject order = (JSONObject) o;
                if (uid.equals(order.getString("userId"))) {
                    rows.append("<li>").append(esc(order.getString("goodsName"))).append(' ')
                            .append(order.getString("price")).append(order.getIntValue("orderStatus") == 0 ? " 已支付" :
                                    " <button onclick=\"android.activityGetorderId('" + order.getString("orderId") + "','"
                                            + order.getString("price") + "','" + esc(order.getString("goodsName")) + "','"
                                            + order.getString("storeId") + "')\">去支付</button>").append("</li>");
                }
            }
            return html("购物车", rows + "</ul><script>android.reFreshOrder();</script>"
                    + "<button onclick='android.activityFinish()'>关闭</button>");
        });
        server.route("h5_health_care", request -> html("健康关爱",
                "<button onclick=\"android.activityGetorderId('S20260101001','68.00')\">预约上门体检</button>"
                        + "<button onclick='android.requestQrCodeScan()'>扫码</button>"
                        + "<p id='seller'></p><script>document.getElementById('seller').innerText=android.isSeller();</script>"));
        server.route("h5_public_service", request -> html("公共服务",
                "<ul id='photos'></ul><script>function ready(){android.getColumnType('1');android.articleOrTakePicture('1');"
                        + "android.onSearch('search','','notice');android.publishContent('published','failed','');}"
                        + "function search(){} function published(){} function failed(){}"
                        + "function shown(urls){urls.forEach(function(u){var li=document.createElement('li');li.innerText=u;"
                        + "document.getElementById('photos').appendChild(li);});} function notShown(m){alert(m);}</script>"
                        + "<button onclick=\"android.photoAlbum('shown','notShown','2')\">选照片</button>"));
        // The online cashier's page of an order: the order and its amount.
        server.route("yeepay", request -> {
            JSONObject order = cashierOrder(server, request.param("orderId"));
            return html("收银台", "<p>" + order.getString("orderId") + " " + esc(order.getString("goodsName")) + " "
                    + order.getString("price") + "</p>");
        });
        // Yeepay's payment notice of a service or group-buy order.
        server.route("yeepay_pay", request -> {
            JSONObject groupbuy = find(server.table("groupbuy_orders"), "orderNo", request.param("orderId"));
            if (groupbuy != null) {
                GroupbuyRoutes.paid(groupbuy);
                return null;
            }
            JSONObject order = serviceOrder(server, request.param("orderId"));
            order.put("orderStatus", 0);
            return null;
        });
        server.route("payorderstatus", request -> {
            JSONObject data = JSON.parseObject(request.param("data"));
            JSONObject order = cashierOrder(server, data == null ? null : data.getString("orderId"));
            JSONObject status = new JSONObject();
            status.put("orderId", order.getString("orderId"));
            status.put("orderStatus", order.getIntValue("orderStatus"));
            return status;
        });
        server.route("collection_add", request -> {
            JSONObject user = request.user();
            JSONArray emoji = JSON.parseArray(request.param("emoji"));
            for (Object o : emoji) {
                JSONObject item = (JSONObject) o;
                for (Object c : server.table("collections")) {
                    JSONObject kept = (JSONObject) c;
                    if (user.getString("userId").equals(kept.getString("userId"))
                            && item.getString("msg").equals(kept.getString("msg"))) {
                        throw new BackendServer.Fail("已收藏");
                    }
                }
            }
            for (Object o : emoji) {
                JSONObject item = (JSONObject) ((JSONObject) o).clone();
                item.put("userId", user.getString("userId"));
                item.put("emojiId", String.valueOf(server.table("collections").size() + 1));
                server.table("collections").add(item);
            }
            return null;
        });
        server.route("user_report", request -> {
            JSONObject user = request.user();
            JSONObject report = new JSONObject(true);
            report.put("userId", user.getString("userId"));
            report.put("webUrl", request.param("webUrl"));
            report.put("reason", Integer.parseInt(request.param("reason")));
            server.table("reports").add(report);
            return null;
        });
        server.route("pay_code_payment", request -> {
            JSONObject user = request.user();
            String code = request.param("paymentCode");
            String money = request.param("money");
            if (!md5(code + money + request.param("time")).equals(request.param("secret"))) {
                throw new BackendServer.Fail("签名错误");
            }
            JSONObject payCode = find(server.table("paymentCodes"), "code", code);
            if (payCode == null) {
                throw new BackendServer.Fail("付款码无效");
            }
            JSONObject payer = balance(server, payCode.getString("userId"));
            double amount = Double.parseDouble(money);
            if (payer.getDoubleValue("balance") < amount) {
                throw new BackendServer.Fail("余额不足");
            }
            JSONObject payee = balance(server, user.getString("userId"));
            payer.put("balance", payer.getDoubleValue("balance") - amount);
            payee.put("balance", payee.getDoubleValue("balance") + amount);
            server.table("paymentCodes").remove(payCode);
            return null;
        });
    }

    private static JSONObject serviceOrder(BackendServer server, String orderId) throws BackendServer.Fail {
        JSONObject order = orderId == null ? null : find(server.table("serviceOrders"), "orderId", orderId);
        if (order == null) {
            throw new BackendServer.Fail("订单不存在");
        }
        return order;
    }

    /**
     * An order as the online cashier takes it, in a service order's shape: a service order, or a
     * group-buy order of that number (its goods, toPaid, orderStatus 0 once paid).
     */
    static JSONObject cashierOrder(BackendServer server, String orderId) throws BackendServer.Fail {
        JSONObject groupbuy = orderId == null ? null : find(server.table("groupbuy_orders"), "orderNo", orderId);
        if (groupbuy == null) {
            return serviceOrder(server, orderId);
        }
        StringBuilder goods = new StringBuilder();
        for (Object o : groupbuy.getJSONArray("commodities")) {
            goods.append(goods.length() > 0 ? "," : "").append(((JSONObject) o).getJSONObject("commodity").getString("name"));
        }
        JSONObject order = new JSONObject(true);
        order.put("orderId", orderId);
        order.put("userId", groupbuy.getString("userId"));
        order.put("goodsName", goods.toString());
        order.put("price", groupbuy.getString("toPaid"));
        order.put("orderStatus", groupbuy.getIntValue("status") == 1 ? 1 : 0);
        return order;
    }

    private static JSONObject balance(BackendServer server, String userId) {
        JSONObject balance = find(server.table("balances"), "userId", userId);
        if (balance == null) {
            balance = new JSONObject();
            balance.put("userId", userId);
            balance.put("balance", 0.0);
            server.table("balances").add(balance);
        }
        return balance;
    }

    static JSONObject find(JSONArray table, String key, String value) {
        for (Object o : table) {
            JSONObject row = (JSONObject) o;
            if (value.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    private static BackendServer.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One part of a multipart body: its field name, file name (null for a plain field) and bytes. */
    static class Part {
        String name;
        String fileName;
        byte[] body;
    }

    static java.util.List<Part> multipart(BackendServer.Request request) throws BackendServer.Fail {
        int at = request.contentType.indexOf("boundary=");
        if (at < 0) {
            throw new BackendServer.Fail("不是文件上传");
        }
        byte[] boundary = ("--" + request.contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        java.util.List<Part> parts = new java.util.ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            if (next < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            Map<String, String> disposition = new HashMap<>();
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) {
                    continue;
                }
                for (String item : line.split(";")) {
                    int eq = item.indexOf('=');
                    if (eq > 0) {
                        disposition.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            }
            part.name = disposition.get("name");
            part.fileName = disposition.get("filename");
            part.body = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (part.fileName == null && part.name != null) {
                request.params.put(part.name, new String(part.body, StandardCharsets.UTF_8));
            }
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
