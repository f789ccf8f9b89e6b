/*
 * Joins a TextureView's SurfaceTexture to a PlayThread. startPlay wraps the texture in a Surface
 * and starts a decoding thread for the given play type, stop tells that thread to finish, and
 * onSurfaceTextureDestroyed waits for it to end before the surface goes away.
 */
package com.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.utils.CmdCallBack;

public class VideoPlayer implements TextureView.SurfaceTextureListener {
    PlayThread mPlayer;        //播放和解码线程
    CmdCallBack callBack;
    SurfaceTexture surface;

    public VideoPlayer(SurfaceTexture surface, CmdCallBack c) {

        this.surface = surface;
        callBack = c;

    }

    /**
     * 开始播放
     */
    public void startPlay(int playType) {

        if (surface == null) {
            return;
        }
        // Each call makes a new Surface and thread, and mPlayer is set to the latest one.
        Surface surf = new Surface(surface);
        // 通过PlayThread来启动解码，将视频surface和编解码传过去
        mPlayer = new PlayThread(surf, callBack, playType);
        mPlayer.start();
    }

    public void stop() {
        if (mPlayer == null) {
            return;
        }

        // Clears the loop flag and interrupts the thread to cut a pause sleep short; it does not
        // wait for the thread to end.
        mPlayer.setThreadLive(false);
        mPlayer.interrupt();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            mPlayer.setThreadLive(false);
            try {
                // Waiting lets the thread stop and release the decoder before the surface it draws
                // to is torn down.
                mPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
        // false tells the TextureView that this listener releases the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
