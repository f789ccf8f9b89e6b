/*
 * Hands runnables to one shared cached pool.
 */
package com.briretia.weichat.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background threads: each task runs on a pooled thread.
 */
public class ThreadManager {
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ThreadManager");
        // Daemon threads do not keep the process's JVM from exiting, and every thread carries the
        // same name.
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
