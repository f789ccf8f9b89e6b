/*
 * init copies the url list into a new Playlist and gives it to the view. reset detaches the
 * playlist, and release also drops the view. Playlist moves between clips only within the list's
 * bounds and restarts its clock on each move. The reported position is therefore the wall-clock
 * time since the current clip began.
 */
package com.briretia.weichat.util;

import android.content.Context;

import com.briretia.weichat.view.MyPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of clips in a MyPlayerView, one after another. No video renders on this host: the
 * playlist keeps which clip is current and how long it has played, and the view's controller
 * reports it.
 */
public class PlayerManager {

    /** The clips and the one playing. */
    public static class Playlist {
        private final List<String> urls;
        private int currentWindowIndex;
        /**
         * Set when the playlist is made, so the first clip's position counts from init.
         */
        private long startedAt = System.currentTimeMillis();

        Playlist(List<String> urls) {
            // A copy, so later changes to the caller's list do not shift the index.
            this.urls = new ArrayList<>(urls);
        }

        public int getCurrentWindowIndex() {
            return currentWindowIndex;
        }

        public String getCurrentUrl() {
            // With an empty list this throws, since index 0 is out of range.
            return urls.get(currentWindowIndex);
        }

        public long getCurrentPosition() {
            return System.currentTimeMillis() - startedAt;
        }

        public boolean next() {
            return seekToWindow(currentWindowIndex + 1);
        }

        public boolean previous() {
            return seekToWindow(currentWindowIndex - 1);
        }

        private boolean seekToWindow(int index) {
            // A move out of range returns false and leaves the index and clock unchanged, as when
            // next is called on the last clip.
            if (index < 0 || index >= urls.size()) {
                return false;
            }
            currentWindowIndex = index;
            startedAt = System.currentTimeMillis();
            return true;
        }
    }

    private MyPlayerView playerView;
    private Playlist playlist;

    public PlayerManager(Context context) {
    }

    public void init(Context context, MyPlayerView playerView, List<String> urls) {
        this.playerView = playerView;
        playlist = new Playlist(urls);
        playerView.setPlayer(playlist);
    }

    /** Stops playing; init plays the list again from its first clip. */
    public void reset() {
        if (playerView != null) {
            // The view is given null so that it no longer holds the old playlist.
            playerView.setPlayer(null);
        }
        playlist = null;
    }

    public void release() {
        reset();
        // After release, init must be given a view again before the manager is used.
        playerView = null;
    }
}
