package com.briretia.weichat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;
import com.videogo.openapi.EZOpenSDK;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in, the settings pointed at it with user 10086001
 * signed in, and the DAO singletons of an earlier test's database let go.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String USER_ID = "10086001";
    private static final List<Object> LET_GO = new ArrayList<>();
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        PreferenceUtils.putString(MyApplication.getContext(), CoreManager.KEY_API_URL, backend.baseUrl());
        PreferenceUtils.putString(MyApplication.getContext(), CoreManager.KEY_USER_ID, USER_ID);
        PreferenceUtils.putString(MyApplication.getContext(), CoreManager.KEY_ACCESS_TOKEN, "token-" + USER_ID);
        CoreManager.init();
        // A fresh default EventBus: one kept from an earlier test can hold a main-thread delivery
        // that test's looper reset dropped, and then delivers no main-thread event again.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        PreferenceUtils.putString(MyApplication.getContext(), MyApplication.KEY_YS_API_URL, backend.baseUrl());
        PreferenceUtils.putString(MyApplication.getContext(), MyApplication.KEY_YS_TOKEN, "ys-token-" + USER_ID);
        EZOpenSDK.getInstance().setAccessToken(MyApplication.getInstance().getYStoken());
        OpenHelperManager.setHelper(null);
        for (String dao : new String[]{"DeviceDao", "DeviceWarnDao", "LiveRemindBeanDao", "MessageTapyBeanDao",
                "SearchHistoryDao", "SelectAreaHistoryDao", "UserDao", "FriendDao", "LabelDao", "ChatMessageDao", "RoomMemberDao"}) {
            Class<?> clazz = Class.forName("com.briretia.weichat.db.dao." + dao);
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == clazz) {
                    field.setAccessible(true);
                    // kept, so that its finalize() never releases the helper of a later test's database
                    LET_GO.add(field.get(null));
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The camera folders: Manager keeps them in statics made once, under the first test's app
     * folders (<files>/<type>/<package>/<name>), which Robolectric deletes after that test; each
     * test moves them under its own app's folders.
     */
    @Before
    public void cameraFolders() throws Exception {
        java.io.File files = MyApplication.getContext().getExternalFilesDir(null);
        for (Field field : Class.forName("com.talrezo.camera.utils.Manager").getFields()) {
            if (field.getName().startsWith("Path_")) {
                java.io.File dir = new java.io.File((String) field.get(null));
                java.io.File moved = new java.io.File(new java.io.File(new java.io.File(files,
                        dir.getParentFile().getParentFile().getName()), dir.getParentFile().getName()), dir.getName());
                moved.mkdirs();
                field.set(null, moved.getAbsolutePath());
            }
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as replies from the backend land. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
