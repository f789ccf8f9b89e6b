package com.utils;

import org.json.JSONObject;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.lake.librestreaming.bean.Frame;

/**
 * A video feed: the frames a player (com.video.PlayThread) decodes, queued by whoever receives
 * them, and the command replies of the feed's source.
 */
public abstract class CmdCallBack {
    public Queue<Frame> frame_video = new ConcurrentLinkedQueue<>();

    public void CmdResponse(int cmd, JSONObject json, byte[] bytes) {
    }
}
