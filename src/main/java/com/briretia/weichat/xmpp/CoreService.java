/*
 * Static helpers build the start intent and report whether an instance exists; the service's
 * lifecycle drives XmppConnectionManager. onStartCommand queues a login on the manager's single
 * worker thread, and onDestroy queues a logout behind it. A stop that follows a start therefore
 * closes the connection that the start opened.
 */
package com.briretia.weichat.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.briretia.weichat.R;

/**
 * Keeps the chat connection: started with the user's id, password and nickname, it signs in off the
 * main thread (XmppConnectionManager.runInOrder); it signs out when it stops.
 */
public class CoreService extends Service {
    private static final String EXTRA_USER_ID = "login_user_id";
    private static final String EXTRA_PASSWORD = "login_password";
    private static final String EXTRA_NICK_NAME = "login_nick_name";
    private static final String CHANNEL_ID = "chat_connection";
    private static final int NOTIFICATION_ID = 10086;
    /**
     * Set in onCreate and cleared in onDestroy; volatile so that isRunning sees the change from
     * any thread.
     */
    private static volatile CoreService sRunning;

    public static Intent getIntent(Context context, String userId, String password, String nickName) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        return intent;
    }

    public static boolean isRunning() {
        return sRunning != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = this;
        // started with startForegroundService from Android O on, it must show that it runs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.msg_chat_channel), NotificationManager.IMPORTANCE_MIN));
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.msg_badge).setContentTitle(getString(R.string.app_name)).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts the sticky service it passes a null intent, so no login is
        // queued then.
        if (intent != null && intent.hasExtra(EXTRA_USER_ID)) {
            String userId = intent.getStringExtra(EXTRA_USER_ID);
            String password = intent.getStringExtra(EXTRA_PASSWORD);
            // The id and password are captured now; login blocks on the network, which is why it
            // runs on the worker.
            XmppConnectionManager.getInstance().runInOrder(() -> XmppConnectionManager.getInstance().login(userId, password));
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so isRunning is false while the logout is still queued.
        sRunning = null;
        XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
        // Queued rather than called, so a login still waiting on the worker finishes before this
        // closes it.
        xmpp.runInOrder(xmpp::logout);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
