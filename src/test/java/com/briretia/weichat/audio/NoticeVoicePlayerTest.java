/*
 * Checks which tone NoticeVoicePlayer plays and when it vibrates. freshPlayer resets the player
 * singleton and installs a media info provider that records the data source of every media player
 * set up. Each test therefore reads the last tone played from the end of played. Vibration follows
 * a per-user boolean in the default shared preferences.
 */
package com.briretia.weichat.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.briretia.weichat.MsgTest;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class NoticeVoicePlayerTest extends MsgTest {
    private final List<String> played = new ArrayList<>();

    private NoticeVoicePlayer freshPlayer() throws Exception {
        // Clearing the static instance makes getInstance build a new player, so state from an
        // earlier test does not carry over.
        java.lang.reflect.Field instance = NoticeVoicePlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field uri = DataSource.class.getDeclaredField("dataSource");
        uri.setAccessible(true);
        // The provider is called for each data source a player is given; it records the source's
        // private string and reports a 200 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                played.add((String) uri.get(source));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        return NoticeVoicePlayer.getInstance();
    }

    private static String tone(int id) {
        return "android.resource://" + MyApplication.getContext().getPackageName() + "/" + id;
    }

    @Test
    public void playsTheMessageAndCallTonesAndVibratesWhenAsked() throws Exception {
        NoticeVoicePlayer player = freshPlayer();
        Vibrator vibrator = (Vibrator) MyApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        player.start();
        assertEquals(tone(R.raw.msg), played.get(played.size() - 1));
        // With the vibration preference unset, a plain start plays the message tone and does not
        // vibrate.
        assertFalse(shadowOf(vibrator).isVibrating());

        // The default preferences file is named <package>_preferences; commit writes
        // synchronously, so the next start already sees the per-user flag.
        MyApplication.getContext().getSharedPreferences(MyApplication.getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("msg_come_vibration" + USER_ID, true).commit();
        player.start(true);
        assertEquals(tone(R.raw.call), played.get(played.size() - 1));
        // The shadow vibrator records the pattern 100, 400, 100, 400 for the call tone, and stop
        // must end that vibration as well as the sound.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        player.stop();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
