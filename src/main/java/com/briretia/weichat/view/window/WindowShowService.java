/*
 * A started service that puts one tappable text bubble in an overlay window at the screen's right
 * edge. A tap opens CustomWebViewActivity on the saved page address, clears
 * CustomWebViewActivity.IS_FLOATING and stops the service, whose onDestroy removes the bubble.
 * From Android O it runs in the foreground with a low-importance notification.
 */
package com.briretia.weichat.view.window;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.briretia.weichat.R;
import com.briretia.weichat.ui.tool.CustomWebViewActivity;

/**
 * The floating web window: a small bubble over other apps that reopens the page the web screen
 * left (CustomWebViewActivity.FLOATING_WINDOW_URL) when tapped.
 */
public class WindowShowService extends Service {
    private static final String CHANNEL = "floating_window";
    private WindowManager windowManager;
    private TextView bubble;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O a service started in the background must go foreground to keep running;
        // creating a channel that already exists has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.floating_window), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentTitle(getString(R.string.floating_window))
                    .build());
        }
        // A second start while the bubble is showing adds no second bubble.
        if (bubble == null) {
            showBubble();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void showBubble() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        bubble = new TextView(this);
        bubble.setText(R.string.floating_window);
        bubble.setBackgroundResource(R.drawable.bg_floating_window);
        bubble.setOnClickListener(v -> {
            // Read at tap time, so it is whatever page the web screen stored last.
            String url = CustomWebViewActivity.FLOATING_WINDOW_URL;
            CustomWebViewActivity.IS_FLOATING = false;
            Intent open = new Intent(this, CustomWebViewActivity.class);
            open.putExtra(CustomWebViewActivity.EXTRA_URL, url);
            // Needed because the activity is started from a service context, not from an activity.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(open);
            // Stopping leads to onDestroy, which removes the bubble.
            stopSelf();
        });
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O and TYPE_PHONE before it;
        // either one needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE leaves key
        // input to the app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(bubble, params);
    }

    @Override
    public void onDestroy() {
        // Guards against a destroy that comes before any bubble was added.
        if (bubble != null) {
            windowManager.removeView(bubble);
            bubble = null;
        }
        super.onDestroy();
    }
}
