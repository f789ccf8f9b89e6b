/*
 * Plays a message tone or a call ringtone from app resources and can also vibrate, through one
 * shared instance. Each start call builds a new Ringtone and replaces the field, so stop halts
 * only the ringtone that was started last. Vibrating on start and cancelling on stop both depend
 * on a boolean preference for each user, whose key is "msg_come_vibration" followed by the current
 * user's id and which defaults to false.
 */
package com.briretia.weichat.audio;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;

public class NoticeVoicePlayer {

    private static NoticeVoicePlayer instance;

    private Ringtone ringtone;

    private Vibrator vibrator;

    public NoticeVoicePlayer() {
        ringtone = initRingtone(MyApplication.getContext());
        vibrator = (Vibrator) MyApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static NoticeVoicePlayer getInstance() {
        if (instance == null) {
            instance = new NoticeVoicePlayer();
        }
        return instance;
    }

    // 消息提示音（raw 资源 id）
    private Ringtone initRingtone(Context context) {
        // The URI joins the package name with a numeric resource id, and RingtoneManager resolves
        // it to a playable Ringtone.
        return RingtoneManager.getRingtone(context, Uri.parse
                ("android.resource://" + context.getPackageName() + "/2131689476"));
    }

    // 来电铃声（raw 资源 id）
    private Ringtone initCallRingtone(Context context) {
        return RingtoneManager.getRingtone(context, Uri.parse
                ("android.resource://" + context.getPackageName() + "/2131689473"));
    }

    // 支持震动和铃声
    public void start() {
        ringtone = initRingtone(MyApplication.getContext());
        ringtone.play();
        // The pattern waits 100 ms, vibrates 400 ms, waits 100 ms and vibrates 400 ms again; the
        // repeat index -1 plays it once.
        long[] pattern = {100, 400, 100, 400};
        // 判断开关状态
        if (PreferenceUtils.getBoolean(MyApplication.getContext(),"msg_come_vibration" + CoreManager.requireSelf(MyApplication.getInstance()).getUserId(),false)) {
            vibrator.vibrate(pattern, -1);
        }
    }

    // 支持震动和铃声
    public void start(boolean isCall) {
        // true selects the call ringtone, and false selects the same message tone that start()
        // plays.
        if (isCall) {
            ringtone = initCallRingtone(MyApplication.getContext());
        } else {
            ringtone = initRingtone(MyApplication.getContext());
        }
        ringtone.play();
        long[] pattern = {100, 400, 100, 400};
        // 判断开关状态
        if (PreferenceUtils.getBoolean(MyApplication.getContext(),"msg_come_vibration" + CoreManager.requireSelf(MyApplication.getInstance()).getUserId(),false)) {
            vibrator.vibrate(pattern, -1);
        }
    }

    // 关闭震动和铃声
    public void stop() {
        // The constructor sets this field, so stop can be called before any start.
        ringtone.stop();
        // 判断开关状态
        if (PreferenceUtils.getBoolean(MyApplication.getContext(),"msg_come_vibration" + CoreManager.requireSelf(MyApplication.getInstance()).getUserId(),false)) {
            vibrator.cancel();
        }
    }
}
