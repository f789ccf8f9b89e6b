/*
 * Gives screens one place for the account, session token and backend config. All three are cached
 * in static fields shared by every instance, built lazily from the settings under a class-wide
 * lock and cleared by init. requireSelf tries the cache, then the database row for the stored id,
 * and otherwise returns a fresh user holding only the id without caching it. loadSelf and relogin
 * fill that gap: they fetch the record, save it through setSelf, and then post it or start the
 * chat service.
 */
package com.briretia.weichat.ui.base;

import android.content.Context;
import android.text.TextUtils;

import com.briretia.weichat.AppConfig;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.util.PreferenceUtils;
import com.briretia.weichat.xmpp.CoreService;
import com.briretia.weichat.xmpp.XmppConnectionManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the signed-in user, the session and the backend's config. The settings name the backend's
 * base address (api_url) and the account (login_user_id, access_token); the user's record comes
 * from the local database, or from the backend's USER_GET_URL when the database has none.
 */
public class CoreManager {
    public static final String KEY_API_URL = "api_url";
    public static final String KEY_USER_ID = "login_user_id";
    public static final String KEY_ACCESS_TOKEN = "access_token";

    /**
     * Null until a stored or fetched record is set; the id-only user handed out before then is
     * never kept here, which is what isSelfLoaded tests.
     */
    private static User self;
    private static UserStatus selfStatus;
    private static AppConfig config;

    private final Context mContext;

    /**
     * The context is used only for startService in relogin; the static lookups read settings
     * through MyApplication's context instead.
     */
    public CoreManager(Context context) {
        mContext = context;
    }

    /**
     * Called when the application starts: the account and config are read anew from the settings.
     */
    public static synchronized void init() {
        // After clearing, the next require call rebuilds each value from the settings and
        // database.
        self = null;
        selfStatus = null;
        config = null;
    }

    public User getSelf() {
        return requireSelf(mContext);
    }

    public void setSelf(User user) {
        self = user;
        // Saved to the database as well, so requireSelf finds it again after init, as long as
        // login_user_id still names this user.
        UserDao.getInstance().saveUser(user);
    }

    public UserStatus getSelfStatus() {
        return requireSelfStatus(mContext);
    }

    public AppConfig getConfig() {
        return requireConfig(mContext);
    }

    public static User getSelf(Context ctx) {
        return requireSelf(ctx);
    }

    /**
     * The signed-in user; until its record has arrived, a user that holds only the id.
     */
    public static synchronized User requireSelf(Context ctx) {
        if (self == null) {
            // An empty id, as before anyone signs in, skips the database lookup.
            String userId = PreferenceUtils.getString(MyApplication.getContext(), KEY_USER_ID, "");
            User stored = TextUtils.isEmpty(userId) ? null : UserDao.getInstance().getUserByUserId(userId);
            if (stored != null) {
                self = stored;
            } else {
                // Not cached, so each call retries the database and gets a new object. For
                // example, with login_user_id 1001 and no row, callers get a user with id 1001 and
                // every other field unset.
                User pending = new User();
                pending.setUserId(userId);
                return pending;
            }
        }
        return self;
    }

    public static UserStatus getSelfStatus(Context ctx) {
        return requireSelfStatus(ctx);
    }

    public static synchronized UserStatus requireSelfStatus(Context ctx) {
        if (selfStatus == null) {
            // Cached even when built from an empty setting, so a token saved later is seen only
            // after init.
            selfStatus = new UserStatus(PreferenceUtils.getString(MyApplication.getContext(), KEY_ACCESS_TOKEN, ""));
        }
        return selfStatus;
    }

    public static synchronized AppConfig requireConfig(Context ctx) {
        if (config == null) {
            String apiUrl = PreferenceUtils.getString(MyApplication.getContext(), KEY_API_URL, "");
            // Ensures a trailing slash, so "base/api" becomes "base/api/" and URLs built by
            // AppConfig can append paths directly.
            if (!apiUrl.endsWith("/")) {
                apiUrl = apiUrl + "/";
            }
            config = new AppConfig(apiUrl);
        }
        return config;
    }

    public static synchronized boolean isSelfLoaded() {
        return self != null;
    }

    /**
     * Fetches the signed-in user's record from the backend when the database has none, and posts it
     * on EventBus when it lands.
     */
    public void loadSelf() {
        User user = getSelf();
        // getSelf runs first because it may load the record from the database, which makes
        // isSelfLoaded true and skips the request.
        if (isSelfLoaded() || TextUtils.isEmpty(user.getUserId())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // This request and the one in relogin both send the cached access token and the user id to
        // USER_GET_URL.
        params.put("access_token", getSelfStatus().accessToken);
        params.put("userId", user.getUserId());
        HttpUtils.get().url(getConfig().USER_GET_URL).params(params).build().execute(new BaseCallback<User>(User.class) {
            @Override
            public void onResponse(ObjectResult<User> result) {
                // Only result code 1 with data counts; any other answer leaves self unset, so the
                // next loadSelf asks again.
                if (result.getResultCode() == 1 && result.getData() != null) {
                    setSelf(result.getData());
                    // Posted after setSelf, so a subscriber that calls getSelf already sees the
                    // new record.
                    EventBus.getDefault().post(result.getData());
                }
            }

            // Failures are dropped without retry; a later loadSelf or relogin call must ask again.
            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * Whether the chat connection's service runs.
     */
    public boolean isServiceReady() {
        return CoreService.isRunning();
    }

    /**
     * Whether the chat connection is signed in.
     */
    public boolean isLogin() {
        return XmppConnectionManager.mXMPPCurrentState == XmppConnectionManager.STATE_AUTHENTICATED;
    }

    /**
     * Starts the chat connection's service with the signed-in user's account, fetching the user's
     * record first when it has not arrived yet.
     */
    public void relogin() {
        User user = getSelf();
        // Having a password is the sign that the record is complete enough to sign in, so the
        // service starts at once with the id, password and nickname.
        if (!TextUtils.isEmpty(user.getPassword())) {
            mContext.startService(CoreService.getIntent(mContext, user.getUserId(), user.getPassword(), user.getNickName()));
            return;
        }
        // With neither a password nor an id there is nothing to fetch.
        if (TextUtils.isEmpty(user.getUserId())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", getSelfStatus().accessToken);
        params.put("userId", user.getUserId());
        HttpUtils.get().url(getConfig().USER_GET_URL).params(params).build().execute(new BaseCallback<User>(User.class) {
            @Override
            public void onResponse(ObjectResult<User> result) {
                // The fetched record must carry a password, so the call below takes the first
                // branch and the recursion ends after one round; an answer without a password
                // leaves relogin doing nothing.
                if (result.getResultCode() == 1 && result.getData() != null && !TextUtils.isEmpty(result.getData().getPassword())) {
                    setSelf(result.getData());
                    // The call runs again on a fresh lookup, and getSelf now returns the record
                    // just set.
                    relogin();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * Drops the chat connection.
     */
    public void logout() {
        XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
        // logout and both send methods go through runInOrder; none of them calls the connection
        // manager's action directly.
        xmpp.runInOrder(xmpp::logout);
    }

    public void sendChatMessage(String toUserId, ChatMessage message) {
        // false marks a one-to-one message; sendMucChatMessage passes true with a room's JID
        // instead of a user id.
        XmppConnectionManager.getInstance().runInOrder(() -> XmppConnectionManager.getInstance().sendMessage(toUserId, message, false));
    }

    public void sendMucChatMessage(String roomJid, ChatMessage message) {
        XmppConnectionManager.getInstance().runInOrder(() -> XmppConnectionManager.getInstance().sendMessage(roomJid, message, true));
    }
}
