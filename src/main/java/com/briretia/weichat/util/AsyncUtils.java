/*
 * Runs a task on a shared cached thread pool and lets it post follow-up work to the main looper.
 * doAsync wraps the owner in an AsyncContext that holds it only weakly, and hands that context to
 * the task on a pool thread. Any throwable from the task goes to onError on that same pool thread.
 * Work given to uiThread is dropped if the owner has been collected by the time the main thread
 * runs it.
 */
package com.briretia.weichat.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread; the task hands results back to the main thread through
 * AsyncContext.uiThread, which runs only while the owner (held weakly) is still there.
 */
public class AsyncUtils {
    /**
     * A cached pool makes threads on demand and reuses idle ones, so a task never waits in a queue
     * behind another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Function<T> {
        void apply(T t) throws Exception;
    }

    public static class AsyncContext<T> {
        private final WeakReference<T> ref;

        AsyncContext(T owner) {
            ref = new WeakReference<>(owner);
        }

        public void uiThread(Function<T> function) {
            MAIN.post(() -> {
                T owner = ref.get();
                if (owner == null) {
                    return;
                }
                try {
                    function.apply(owner);
                } catch (Exception e) {
                    // A failure in UI work is rethrown unchecked on the main thread, so it crashes
                    // there and never reaches onError.
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    public static <T> void doAsync(T owner, Function<Throwable> onError, Function<AsyncContext<T>> task) {
        AsyncContext<T> context = new AsyncContext<>(owner);
        EXECUTOR.execute(() -> {
            try {
                task.apply(context);
            } catch (Throwable t) {
                try {
                    // onError runs on the pool thread, not the main thread, and anything it throws
                    // is swallowed.
                    onError.apply(t);
                } catch (Exception ignored) {
                }
            }
        });
    }
}
