package me.lake.librestreaming.video;

import android.graphics.SurfaceTexture;

import me.lake.librestreaming.utils.TcpCallBack;

/**
 * com.video.VideoPlayer (one copy) under the streaming library's name: it decodes a pulled
 * stream's frames onto a TextureView's surface.
 */
public class VideoPlayer extends com.video.VideoPlayer {
    public VideoPlayer(SurfaceTexture surface, TcpCallBack c) {
        super(surface, c);
    }
}
