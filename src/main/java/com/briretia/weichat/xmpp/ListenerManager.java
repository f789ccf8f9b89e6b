/*
 * The connection code calls the package-private notify methods from its own threads, and each call
 * posts one task to the main looper that walks the current listener list. Screens add and remove
 * listeners. The lists hold every listener until it is removed.
 */
package com.briretia.weichat.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.briretia.weichat.bean.message.ChatMessage;
import com.briretia.weichat.xmpp.listener.AuthStateListener;
import com.briretia.weichat.xmpp.listener.ChatMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the chat connection's events to the screens' listeners, on the main thread.
 */
public class ListenerManager {
    private static ListenerManager instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener remove itself inside its callback without breaking the
     * loop, and let the lists change from any thread. Adding the same listener twice makes it get
     * called twice.
     */
    private final List<AuthStateListener> mAuthStateListeners = new CopyOnWriteArrayList<>();
    private final List<ChatMessageListener> mChatMessageListeners = new CopyOnWriteArrayList<>();

    public static synchronized ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    public void addAuthStateChangeListener(AuthStateListener listener) {
        mAuthStateListeners.add(listener);
    }

    public void removeAuthStateChangeListener(AuthStateListener listener) {
        mAuthStateListeners.remove(listener);
    }

    public void addChatMessageListener(ChatMessageListener listener) {
        mChatMessageListeners.add(listener);
    }

    public void removeChatMessageListener(ChatMessageListener listener) {
        mChatMessageListeners.remove(listener);
    }

    void notifyAuthStateChange(int authState) {
        // The list is read when the task runs, not when it is posted, so a listener removed in
        // between is not called.
        mHandler.post(() -> {
            for (AuthStateListener listener : mAuthStateListeners) {
                listener.onAuthStateChange(authState);
            }
        });
    }

    void notifyMessageSendStateChange(int messageState, String msgId) {
        mHandler.post(() -> {
            for (ChatMessageListener listener : mChatMessageListeners) {
                listener.onMessageSendStateChange(messageState, msgId);
            }
        });
    }

    void notifyNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg) {
        mHandler.post(() -> {
            for (ChatMessageListener listener : mChatMessageListeners) {
                listener.onNewMessage(fromUserId, message, isGroupMsg);
            }
        });
    }
}
