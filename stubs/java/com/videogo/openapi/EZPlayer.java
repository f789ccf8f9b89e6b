/*
 * Stand-in for the EZ Open SDK's player (com.videogo), a renderer that can't be had here. Live view
 * asks the EZ open API stand-in for the stream (online, verify code of an encrypted device) and
 * tells the outcome by the SDK's Handler codes; snapshots and local recordings are written as
 * placeholder files; playback runs its on-screen clock from the start time it is given.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.alibaba.fastjson.JSONObject;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class EZPlayer {
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    public static final int MSG_VIDEO_SIZE_CHANGED = 134;
    public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCUSS = 205;
    public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private String verifyCode;
    private volatile boolean playing;
    private boolean talking;
    private String recordFile;
    private EZOpenSDKListener.EZStreamDownloadCallback downloadCallback;
    private Calendar playbackStart;
    private long playbackStartedAt;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The holder is dropped, so nothing is ever drawn; the SDK's player renders the stream onto
     * the surface it is given here.
     */
    public void setSurfaceHold(SurfaceHolder holder) {
    }

    public boolean startRealPlay() {
        new Thread(() -> {
            try {
                JSONObject reply = sdk.call("api/lapp/live/address/get", "deviceSerial", deviceSerial,
                        "channelNo", String.valueOf(cameraNo), "code", verifyCode);
                playing = true;
                send(MSG_REALPLAY_PLAY_SUCCESS, null);
                send(MSG_VIDEO_SIZE_CHANGED, reply.getJSONObject("data").getString("resolution"));
            } catch (BaseException e) {
                send(MSG_REALPLAY_PLAY_FAIL, e.getErrorInfo());
            }
        }, "ez-realplay").start();
        return true;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    private void send(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, obj));
        }
    }

    /**
     * Neither call touches any sound and both return true, while the SDK's player turns the
     * stream's audio on and off.
     */
    public boolean openSound() {
        return true;
    }

    public boolean closeSound() {
        return true;
    }

    public boolean startVoiceTalk() {
        talking = playing;
        return talking;
    }

    public boolean stopVoiceTalk() {
        talking = false;
        return true;
    }

    /** 0 when the picture is written. */
    public int capturePicture(String path) {
        if (!playing) {
            return -1;
        }
        // The file is always a 16 by 9 dark gray PNG, whatever the path's extension, not the
        // picture on screen that the SDK's player saves.
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean startLocalRecordWithFile(String path) {
        if (!playing) {
            return false;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        recordFile = path;
        return true;
    }

    public boolean stopLocalRecord() {
        String path = recordFile;
        recordFile = null;
        if (path != null && downloadCallback != null) {
            downloadCallback.onSuccess(path);
        }
        return path != null;
    }

    public void setStreamDownloadCallback(EZOpenSDKListener.EZStreamDownloadCallback callback) {
        downloadCallback = callback;
    }

    /**
     * stopTime is not used and no recording is fetched, so success is reported at once; the SDK's
     * player plays the device's recording between the two times.
     */
    public boolean startPlayback(Calendar startTime, Calendar stopTime) {
        playbackStart = (Calendar) startTime.clone();
        playbackStartedAt = SystemClock.elapsedRealtime();
        playing = true;
        send(MSG_REMOTEPLAYBACK_PLAY_SUCCUSS, null);
        return true;
    }

    public boolean startPlayback(com.videogo.openapi.bean.EZCloudRecordFile file) {
        return startPlayback(file.getStartTime(), file.getStopTime());
    }

    public boolean stopPlayback() {
        playing = false;
        playbackStart = null;
        return true;
    }

    /** The time of the picture shown in playback: the start plus the time played. */
    public Calendar getOSDTime() {
        if (playbackStart == null) {
            return null;
        }
        Calendar osd = (Calendar) playbackStart.clone();
        osd.setTimeInMillis(osd.getTimeInMillis() + SystemClock.elapsedRealtime() - playbackStartedAt);
        return osd;
    }

    public boolean release() {
        playing = false;
        handler = null;
        return true;
    }
}
