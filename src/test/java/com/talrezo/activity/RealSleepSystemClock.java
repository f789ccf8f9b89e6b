/*
 * Replaces Robolectric's paused SystemClock shadow so that SystemClock.sleep blocks the calling
 * thread for the real time asked, while the rest of the shadow clock behaves as inherited.
 */
package com.talrezo.activity;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep() waits for real, as on a phone: the players' and screens' own threads
 * pace themselves with it (Robolectric's only moves its clock, so they would spin).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so a thread woken early can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
