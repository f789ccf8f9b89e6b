package com.briretia.weichat.helper;

import android.widget.ImageView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.groupiconsample.groupimageview.NineGridImageView;
import com.briretia.weichat.ui.base.CoreManager;
import com.bumptech.glide.Glide;

/**
 * Avatars and pictures: a user's avatar is served under the backend's address, as a thumbnail
 * (avatar/t/&lt;userId&gt;.jpg) or the original (avatar/o/...), and shown over the default avatar.
 */
public class AvatarHelper {
    private static final AvatarHelper INSTANCE = new AvatarHelper();

    public static AvatarHelper getInstance() {
        return INSTANCE;
    }

    public static String getAvatarUrl(String userId, boolean isThumb) {
        String base = CoreManager.requireConfig(MyApplication.getContext()).USER_GET_URL;
        base = base.substring(0, base.lastIndexOf('/') + 1);
        return base + "avatar/" + (isThumb ? "t" : "o") + "/" + userId + ".jpg";
    }

    public void displayAvatar(String userId, ImageView imageView, boolean isThumb) {
        Glide.with(MyApplication.getContext()).load(getAvatarUrl(userId, isThumb)).dontAnimate()
                .placeholder(R.drawable.avatar_normal).error(R.drawable.avatar_normal).into(imageView);
    }

    /**
     * A conversation's avatar: a group's in the group view, a friend's in the round one.
     */
    public void displayAvatarForRevise(String selfId, Friend friend, NineGridImageView groupView, ImageView imageView) {
        if (friend.getRoomFlag() != 0) {
            imageView.setVisibility(android.view.View.GONE);
            groupView.setVisibility(android.view.View.VISIBLE);
            groupView.setImageResource(R.drawable.avatar_normal);
        } else {
            groupView.setVisibility(android.view.View.GONE);
            imageView.setVisibility(android.view.View.VISIBLE);
            displayAvatar(friend.getUserId(), imageView, true);
        }
    }

    public void displayImage(String url, ImageView imageView) {
        Glide.with(MyApplication.getContext()).load(url).dontAnimate()
                .placeholder(R.drawable.avatar_normal).error(R.drawable.avatar_normal).into(imageView);
    }
}
