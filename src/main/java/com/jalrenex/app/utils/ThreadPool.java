package com.jalrenex.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that image fetches run on; a pool that was shut down is replaced on the next
 * task.
 */
public class ThreadPool {
	private static ExecutorService pool;

	public static synchronized void addRunnable(Runnable runnable) {
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(3);
		}
		pool.execute(runnable);
	}

	public static synchronized void shutdownNow() {
		if (pool != null) {
			pool.shutdownNow();
		}
	}
}
