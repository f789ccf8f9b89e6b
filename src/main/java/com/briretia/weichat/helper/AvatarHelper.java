package com.briretia.weichat.helper;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.ui.base.CoreManager;

/**
 * Where a user's avatar is served: under the backend's address, as a thumbnail or the original.
 */
public class AvatarHelper {
    public static String getAvatarUrl(String userId, boolean isThumb) {
        String base = CoreManager.requireConfig(MyApplication.getContext()).USER_GET_URL;
        base = base.substring(0, base.lastIndexOf('/') + 1);
        return base + "avatar/" + (isThumb ? "t" : "o") + "/" + userId + ".jpg";
    }
}
