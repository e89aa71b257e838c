/*
 * Runs tasks on one shared pool of 16 threads, created on first use. The synchronized method keeps
 * that creation single.
 */
package com.obnorel.chere;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	private static ExecutorService executor;
	public static synchronized void execute(Runnable task) {
		if(executor == null) {
			executor = Executors.newFixedThreadPool(16);
		}
		executor.execute(task);
	}
}
