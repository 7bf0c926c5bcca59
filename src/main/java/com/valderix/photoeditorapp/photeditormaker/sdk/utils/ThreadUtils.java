package com.valderix.photoeditorapp.photeditormaker.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs named tasks on the worker group and posts tasks to the main thread. The worker group is one
 * background thread that takes pending tasks by priority, and in the order they came within one
 * priority.
 */
public class ThreadUtils {

    private static final Object LOCK = new Object();
    private static long taskCounter = 0;

    private static final PriorityBlockingQueue<Runnable> WORKER_QUEUE = new PriorityBlockingQueue<>(11, new Comparator<Runnable>() {
        @Override
        public int compare(Runnable a, Runnable b) {
            WorkerThreadRunnable first = (WorkerThreadRunnable) a;
            WorkerThreadRunnable second = (WorkerThreadRunnable) b;
            int order = first.priority.compareTo(second.priority);
            return order != 0 ? order : Long.compare(first.sequence, second.sequence);
        }
    });

    private static final ThreadPoolExecutor WORKER_GROUP = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, WORKER_QUEUE, new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "WorkerGroup");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Priority of a worker task; MAX_PRIORITY tasks are taken before NORM_PRIORITY tasks.
     */
    public enum PRIORITY {
        MAX_PRIORITY,
        NORM_PRIORITY
    }

    /**
     * Adds a task to the worker group.
     *
     * @param name     name of the task
     * @param priority priority of the task
     * @param runnable the task
     */
    public static void addTaskToWorkerGroup(String name, PRIORITY priority, WorkerThreadRunnable runnable) {
        synchronized (LOCK) {
            runnable.name = name;
            runnable.priority = priority;
            runnable.sequence = taskCounter++;
            WORKER_GROUP.execute(runnable);
        }
    }

    /**
     * Adds a task to the worker group and drops a pending task of the same name that has not
     * started yet.
     *
     * @param name     name of the task
     * @param priority priority of the task
     * @param runnable the task
     */
    public static void replaceTaskOnWorkerGroup(String name, PRIORITY priority, WorkerThreadRunnable runnable) {
        synchronized (LOCK) {
            for (Iterator<Runnable> iterator = WORKER_QUEUE.iterator(); iterator.hasNext(); ) {
                if (name.equals(((WorkerThreadRunnable) iterator.next()).name)) {
                    iterator.remove();
                }
            }
            addTaskToWorkerGroup(name, priority, runnable);
        }
    }

    /**
     * Runs a task on the main thread: at once when called from it, otherwise posted to its looper.
     *
     * @param runnable the task
     */
    public static void runOnMainThread(MainThreadRunnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    /**
     * A task for the worker group.
     */
    public static abstract class WorkerThreadRunnable implements Runnable {
        private String name;
        private PRIORITY priority = PRIORITY.NORM_PRIORITY;
        private long sequence;

        @Override
        public abstract void run();
    }

    /**
     * A task for the main thread.
     */
    public static abstract class MainThreadRunnable implements Runnable {
        @Override
        public abstract void run();
    }
}
