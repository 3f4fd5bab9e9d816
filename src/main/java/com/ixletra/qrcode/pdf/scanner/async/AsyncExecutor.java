/*
 * Static helpers that run Runnables either on the main looper or on a single background thread in
 * submission order. Each worker task is tracked by its Runnable in workerTasks until it finishes,
 * so removeTask can cancel one that is still queued; main-thread posts are removed through the
 * handler.
 */
package com.ixletra.qrcode.pdf.scanner.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * A main-thread handler plus one background worker.
 */
public final class AsyncExecutor {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Keyed by the caller's Runnable; posting the same Runnable twice overwrites the earlier
     * entry, so removeTask reaches only the latest one.
     */
    private static final Map<Runnable, Future<?>> workerTasks = new ConcurrentHashMap<>();

    public static void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public static void postToMainDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Same as postToMainDelayed: the task runs on the main thread, not on the worker.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        postToMainDelayed(task, delayMillis);
    }

    public static void postToWorker(final Runnable task) {
        FutureTask<Void> future = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    workerTasks.remove(task);
                }
            }
        }, null);
        workerTasks.put(task, future);
        worker.execute(future);
    }

    /**
     * Drops a pending runnable from the main handler and from the worker queue.
     */
    public static void removeTask(Runnable task) {
        mainHandler.removeCallbacks(task);
        Future<?> future = workerTasks.remove(task);
        if (future != null) {
            // cancel(false) makes a queued task skip its run; a task that is already running is
            // left to finish.
            future.cancel(false);
        }
    }
}
