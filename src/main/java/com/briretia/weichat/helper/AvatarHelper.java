/*
 * Loads images into ImageViews. Avatars are loaded by userId through Glide, from URLs built on the
 * stored API base; plain URLs are loaded as given; and a video's first frame is read on a
 * background thread and posted back through a main-looper Handler. displayAvatarForRevise picks
 * between a group view and a round view by the conversation's roomFlag.
 */
package com.briretia.weichat.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import com.briretia.weichat.bean.Friend;
import com.briretia.weichat.groupiconsample.groupimageview.NineGridImageView;

/**
 * Shows users' avatars and the first frame of online videos.
 */
public class AvatarHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AvatarHelper INSTANCE = new AvatarHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AvatarHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The avatar's address on the backend's file server: its original or its thumbnail.
     */
    public static String getAvatarUrl(String userId, boolean isThumb) {
        String base = PreferenceUtils.getString(MyApplication.getContext(), CoreManager.KEY_API_URL, "");
        // A base "B" becomes "B/", so userId "42" as a thumbnail gives "B/files/avatar/t/42.jpg";
        // an unset base gives a path starting with "/files/avatar/".
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + "files/avatar/" + (isThumb ? "t/" : "o/") + userId + ".jpg";
    }

    /** Shows the picture at a URL. */
    public void displayUrl(String url, ImageView imageView) {
        // Unlike displayAvatar, this shows no placeholder or error image.
        Glide.with(imageView.getContext()).load(url).dontAnimate().into(imageView);
    }

    public void displayAvatar(String userId, ImageView imageView, boolean isThumb) {
        Glide.with(imageView.getContext()).load(getAvatarUrl(userId, isThumb)).dontAnimate()
                .placeholder(R.drawable.avatar_normal).error(R.drawable.avatar_normal).into(imageView);
    }

    /**
     * Reads the video's first frame off the main thread and shows it when it arrives.
     */
    public void asyncDisplayOnlineVideoThumb(final String url, final ImageView imageView) {
        // A null URL starts no thread and leaves the view unchanged.
        if (url == null) {
            return;
        }
        new Thread(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The header map selects the overload that accepts a network URL.
                retriever.setDataSource(url, new HashMap<String, String>());
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                // not a video that can be read; the placeholder stays
            } finally {
                try {
                    // Released on every path; an error from release is ignored so it cannot
                    // discard a frame already read.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            final Bitmap shown = frame;
            if (shown != null) {
                // Views may only be changed on the main thread, so the frame is posted there; with
                // no frame, the view keeps what it had.
                mainHandler.post(() -> imageView.setImageBitmap(shown));
            }
        }).start();
    }

    /**
     * A conversation's avatar: a group's in the group view, a friend's in the round one.
     */
    public void displayAvatarForRevise(String selfId, Friend friend, NineGridImageView groupView, ImageView imageView) {
        // Any nonzero roomFlag counts as a group, and the group view only gets the default avatar
        // drawable.
        if (friend.getRoomFlag() != 0) {
            imageView.setVisibility(android.view.View.GONE);
            groupView.setVisibility(android.view.View.VISIBLE);
            groupView.setImageResource(R.drawable.avatar_normal);
        } else {
            groupView.setVisibility(android.view.View.GONE);
            imageView.setVisibility(android.view.View.VISIBLE);
            // A friend's avatar here is always the thumbnail.
            displayAvatar(friend.getUserId(), imageView, true);
        }
    }

    public void displayImage(String url, ImageView imageView) {
        // Loads through the application context, so the request follows the app's lifetime rather
        // than the view's screen.
        Glide.with(MyApplication.getContext()).load(url).dontAnimate()
                .placeholder(R.drawable.avatar_normal).error(R.drawable.avatar_normal).into(imageView);
    }
}
