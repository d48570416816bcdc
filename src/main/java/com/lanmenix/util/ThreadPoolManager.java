/*
 * Keeps one lazily created manager whose single-thread executor runs submitted tasks one at a
 * time, in the order they were handed in.
 */
package com.lanmenix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池：单线程池中的任务按提交顺序依次执行
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance = null;

    private final ExecutorService singlePool = Executors.newSingleThreadExecutor();

    private ThreadPoolManager() {
    }

    /**
     * Synchronized so two concurrent first callers cannot create two managers.
     */
    public static synchronized ThreadPoolManager getIns() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeInSiglePool(Runnable runnable) {
        singlePool.execute(runnable);
    }
}
