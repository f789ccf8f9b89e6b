/*
 * Sends the user's access token and userId to USER_GET_URL and sorts the reply into two outcomes.
 * Result code 1 marks the application's user status as checked; anything else, including a network
 * error, calls the listener.
 */
package com.briretia.weichat.helper;

import android.app.Activity;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.bean.User;
import com.briretia.weichat.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Checks that the signed-in account is still valid with the backend (USER_GET_URL for self).
 */
public class LoginHelper {
    public interface OnCheckedFailedListener {
        void onCheckFailed();
    }

    /**
     * The listener is called without a null check, so one must be given. getSelf and getSelfStatus
     * must already hold a signed-in user.
     */
    public static void checkStatusForUpdate(Activity activity, CoreManager coreManager, OnCheckedFailedListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {
                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        if (result.getResultCode() == 1) {
                            // Only ever set to true here; this code never resets it to false.
                            MyApplication.getInstance().mUserStatusChecked = true;
                        } else {
                            listener.onCheckFailed();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        listener.onCheckFailed();
                    }
                });
    }
}
