package com.briretia.weichat.helper;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;

/**
 * Where a user's avatar is: the backend's avatar path by user id.
 */
public class AvatarHelper {
    public static String getAvatarUrl(String userId, boolean isThumb) {
        String base = PreferenceUtils.getString(MyApplication.getContext(), CoreManager.KEY_API_URL, "");
        return base + "files/avatar/" + (isThumb ? "t/" : "o/") + userId + ".jpg";
    }
}
