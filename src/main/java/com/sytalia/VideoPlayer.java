/*
 * Plays a stream into a TextureView's surface. startPlay wraps the SurfaceTexture given at
 * construction in a Surface and starts a PlayThread for the given index with the callback, and
 * stop asks that thread to end. When the texture is destroyed, the thread is stopped and waited
 * for.
 */
package com.sytalia;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.utils.CmdCallBack;
import com.video.PlayThread;

public class VideoPlayer implements TextureView.SurfaceTextureListener {

    PlayThread mPlayer;
    SurfaceTexture surface;
    CmdCallBack callBack;

    public VideoPlayer(SurfaceTexture surface, CmdCallBack callBack) {
        this.surface = surface;
        this.callBack = callBack;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Waits with join so the thread is finished with the surface before the texture goes away;
        // returning false leaves releasing the SurfaceTexture to its owner.
        if (mPlayer != null) {
            mPlayer.setThreadLive(false);
            try {
                mPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void startPlay(int index) {
        if (surface == null) {
            return;
        }
        Surface mSurface = new Surface(surface);
        mPlayer = new PlayThread(mSurface, callBack, index);
        mPlayer.start();
    }

    public void stop() {
        if (mPlayer == null) {

            return;
        }
        mPlayer.setThreadLive(false);
    }
}
