/*
 * Static helpers that share process-wide state: the ID patterns and heads, the index of the
 * watched camera, one heartbeat thread over MainActivity.deviceList, and the byte counters behind
 * the speed and total strings. startHeartThread can be called from several places, but at most one
 * live thread runs. showNetSpeed and getTotalBytes share the app's received-byte count and are
 * synchronized so their saved values stay consistent.
 */
package com.talrezo.camera.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.briretia.weichat.ui.MainActivity;
import com.talrezo.bean.DeviceInfo;
import com.ndk.api.NetCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * INEW camera helpers: the device ID rules, the log, the heartbeat to the connected cameras and
 * small dialogs.
 */
public class Utils {
    /** A camera ID: INEW-123456-ABCDE. */
    public static final String DEVICEIDSYNTAX = "^INEW-[0-9]{6}-[A-Z]{5}$";
    /** A camera ID with its model after it: INEW-123456-ABCDE-K3A3. */
    public static final String DEVICEIDSYNTAX2 = "^INEW-[0-9]{6}-[A-Z]{5}-[A-Z0-9]{4}$";
    /** The model part of an ID, "-K3A3". */
    public static final String DEVICEIDTYPE = "-[A-Z0-9]{4}$";
    /** A camera's own hotspot is named WIFIHEAD + its ID. */
    public static final String WIFIHEAD = "IPC-";
    /** The head of a shown ID and the head the P2P network knows it by. */
    public static final String IDHEADSYNTAX = "^INEW-";
    public static final String IDHEAD = "INEW-";

    /** The position in MainActivity.deviceList of the camera being watched, -1 for none. */
    public static int workDev = -1;
    /** Set by a PTZ move: the live queue is cut back to the next key frame. */
    public static boolean triggerPTZ = false;

    private static Thread heartThread;

    /** level 0/1 debug, 4 error. */
    public static void log(int level, String tag, String msg) {
        // Levels 0 to 3 all go to the debug log; only 4 and above go to the error log.
        if (level >= 4) {
            Log.e(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    /**
     * Starts, once, the heartbeat: every second each connected camera of MainActivity.deviceList is
     * sent a 2118 "hello"; a camera whose send fails is disconnected (its handler hears 3).
     */
    public static synchronized void startHeartThread() {
        // Under the class lock, a second call while the thread is alive does nothing; once the
        // thread has ended, a new one is made.
        if (heartThread != null && heartThread.isAlive()) {
            return;
        }
        heartThread = new Thread(() -> {
            while (true) {
                // A copy is iterated, so cameras added or removed during the loop do not affect
                // this pass.
                for (DeviceInfo info : new ArrayList<>(MainActivity.deviceList)) {
                    int index = info.getIndex();
                    // Only cameras with a session index and status 3 or 4 are pinged; the 5 is the
                    // length of "hello", and a negative return from NMSendCmd leads to setCmd(2)
                    // on that camera.
                    if (index >= 0 && (info.getStatus() == 3 || info.getStatus() == 4)
                            && NetCore.NMSendCmd(index, 2118, "hello", 5) < 0) {
                        info.setCmd(2);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the heartbeat; a later call to startHeartThread can then
                    // start a new one.
                    return;
                }
            }
        }, "heartThread");
        // As a daemon, the thread never keeps the process alive on its own.
        heartThread.setDaemon(true);
        heartThread.start();
    }

    /** The time as a file name: 0 gives yyyyMMddHHmmss, otherwise yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentTime(int type) {
        String pattern = type == 0 ? "yyyyMMddHHmmss" : "yyyy-MM-dd HH:mm:ss";
        // A new formatter is made per call because SimpleDateFormat must not be shared between
        // threads without locking.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** A message dialog that closes itself after 3 s. */
    public static AlertDialog showPopupWindow(Context context, String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).create();
        dialog.show();
        // The dismiss runs on the main looper 3000 ms later, and isShowing skips it when the
        // dialog was already closed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, 3000);
        return dialog;
    }

    private static long lastRxBytes = -1, lastRxTime, firstRxBytes;

    /** The app's download speed since the last call, as "12.3KB/s". */
    public static synchronized String showNetSpeed(Context context) {
        long now = android.os.SystemClock.elapsedRealtime();
        long rx = rxBytes(context);
        String speed = "0.0KB/s";
        // The first call has no earlier sample (lastRxBytes is -1) and returns "0.0KB/s"; later
        // calls divide the new bytes by the elapsed milliseconds, e.g. 51200 bytes in 2000 ms
        // gives 51200 * 1000 / 2000 / 1024 = 25.0KB/s.
        if (lastRxBytes >= 0 && now > lastRxTime) {
            speed = String.format(Locale.US, "%.1fKB/s", (rx - lastRxBytes) * 1000.0 / (now - lastRxTime) / 1024);
        }
        lastRxBytes = rx;
        lastRxTime = now;
        return speed;
    }

    /** What the app has downloaded since the call with init true, as " 1.2MB". */
    public static synchronized String getTotalBytes(Context context, boolean init) {
        long rx = rxBytes(context);
        if (init) {
            // Without an init call firstRxBytes stays 0 and the total is everything counted so
            // far; e.g. 1572864 bytes received after init gives " 1.5MB".
            firstRxBytes = rx;
        }
        return String.format(Locale.US, " %.1fMB", (rx - firstRxBytes) / 1024.0 / 1024);
    }

    private static long rxBytes(Context context) {
        long rx = android.net.TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        // TrafficStats returns a negative value when the count is unsupported; that value is taken
        // as 0 rather than used as a negative byte count.
        return rx < 0 ? 0 : rx;
    }
}
