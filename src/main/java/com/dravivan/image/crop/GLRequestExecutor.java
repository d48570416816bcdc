/*
 * Runs submitted tasks on one static pool of 15 threads; further tasks wait in the pool's queue.
 */
package com.dravivan.image.crop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class GLRequestExecutor {
	
	private static final int THREAD_NUMBER = 15;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	
	public static void doAsync(Runnable command) {
		threadPool.execute(command);
	}
	
}
