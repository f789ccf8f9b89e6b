/*
 * Stand-in for the native WebRTC echo canceller (com.android.webrtc.audio.MobileAEC), which can't
 * be had here; the code names it as a field type only.
 */
package com.android.webrtc.audio;

public class MobileAEC {
}
