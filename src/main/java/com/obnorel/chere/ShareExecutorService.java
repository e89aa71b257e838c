/*
 * Shares one fixed pool of 16 threads across the app. execute creates the pool lazily on its first
 * call, and stop shuts it down and clears the field, so the next execute builds a fresh pool.
 */
package com.obnorel.chere;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareExecutorService {

	public ShareExecutorService() {
	}

	public static final String TAG = "ShareExecutorService";
	private static ExecutorService executorService;
	public static final int THREAD_POOL_SIZE = 16;

	public static synchronized void execute(Runnable runnable) {
		if (executorService == null)
			executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		executorService.execute(runnable);
	}

	public static synchronized void stop() {
		if (executorService != null) {
			executorService.shutdownNow();
			executorService = null;
		}
	}

}
