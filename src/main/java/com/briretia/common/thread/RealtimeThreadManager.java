/*
 * Hands each real-time task to a shared cached pool, which reuses an idle thread or starts a new
 * one, so no task queues behind another; the threads are daemon, top priority and all share one
 * name.
 */
package com.briretia.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads of the audio and video work (decoding, playing, talking): each task gets a thread
 * of its own at once, never waiting behind another.
 */
public class RealtimeThreadManager {
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RealtimeThreadManager");
        t.setDaemon(true);
        t.setPriority(Thread.MAX_PRIORITY);
        return t;
    });

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
