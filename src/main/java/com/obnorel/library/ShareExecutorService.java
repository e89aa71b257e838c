/*
 * Shares one 16-thread pool through synchronized static methods: execute creates it on first use,
 * and stop calls shutdownNow and clears it, so the next execute builds a fresh pool.
 */
package com.obnorel.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareExecutorService {
	private static ExecutorService executorService;
	public static final int THREAD_POOL_SIZE = 16;
	public final static String TAG = "ShareExecutorService";
	public static synchronized void execute(Runnable runnable) {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		}
		executorService.execute(runnable);
	}
	
	public static synchronized void stop()
	{
		if(executorService != null)
		{
			executorService.shutdownNow();
			executorService = null;
		}
	}
}
