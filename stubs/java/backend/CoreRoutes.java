/*
 * Part of the backend stand-in: the signed-in user's record and the app's config.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Serves a user's record without its token, and the config with androidAppUrl made absolute.
 */
class CoreRoutes {
    static void register(BackendServer server) {
        server.route("user_get_url", request -> {
            request.user();
            String userId = request.param("userId");
            for (Object o : server.table("users")) {
                JSONObject user = (JSONObject) o;
                if (userId.equals(user.getString("userId"))) {
                    JSONObject copy = (JSONObject) user.clone();
                    copy.remove("accessToken");
                    return copy;
                }
            }
            throw new BackendServer.Fail("用户不存在");
        });
        server.route("config", request -> {
            JSONObject config = (JSONObject) server.object("config").clone();
            config.put("androidAppUrl", request.baseUrl() + config.getString("androidAppUrl"));
            return config;
        });
    }
}
