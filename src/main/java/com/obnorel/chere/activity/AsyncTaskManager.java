/*
 * Cancels every task in the list that is not already cancelled, interrupting it if running, logs
 * each one, then empties the list; a null list is skipped.
 */
package com.obnorel.chere.activity;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

public class AsyncTaskManager {
	private List<AsyncTask<?, ?, ?>> tasks;

	public void cancelAll() {
		if (tasks != null) {
			for (AsyncTask<?, ?, ?> task : tasks) {
				if (!task.isCancelled()) {
					task.cancel(true);
					Log.d("AsyncTaskManager", "cancel task, " + task);
				}
			}

			tasks.clear();
		}
	}
}
