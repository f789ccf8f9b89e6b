package com.briretia.weichat.helper;

import android.widget.ImageView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;
import com.bumptech.glide.Glide;

/**
 * A user's avatar: its address on the backend's file store, and showing it in an image view.
 */
public class AvatarHelper {
    private static final AvatarHelper INSTANCE = new AvatarHelper();

    public static AvatarHelper getInstance() {
        return INSTANCE;
    }

    /** e.g. user 10086001 gives <api_url>avatar/t/10086001.jpg (thumb) or avatar/o/10086001.jpg. */
    public static String getAvatarUrl(String userId, boolean isThumb) {
        String base = PreferenceUtils.getString(MyApplication.getContext(), CoreManager.KEY_API_URL, "");
        return base + (base.endsWith("/") ? "" : "/") + "avatar/" + (isThumb ? "t" : "o") + "/" + userId + ".jpg";
    }

    public void displayAvatar(String userId, ImageView imageView, boolean isThumb) {
        Glide.with(imageView.getContext())
                .load(getAvatarUrl(userId, isThumb))
                .placeholder(R.drawable.no_banner)
                .error(R.drawable.no_banner)
                .dontAnimate()
                .into(imageView);
    }
}
