/*
 * Tracks AsyncTasks so they can be cancelled together: addTask creates the list on first use and
 * appends, deleteTask removes one task, and cancelAllTask cancels each task not yet cancelled and
 * then empties the list.
 */
package com.obnorel.library.ui.common;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskManager {
	protected static final String TAG = "AsyncTaskManager";
	private List<AsyncTask<?, ?, ?>> taskList;

	public void addTask(AsyncTask<?, ?, ?> task) {
		if (taskList == null) {
			taskList = new ArrayList<AsyncTask<?, ?, ?>>();
		}
		Log.d(TAG, "add task, " + task);
		taskList.add(task);
	}

	public void deleteTask(AsyncTask<?, ?, ?> task) {
		if (taskList != null) {
			taskList.remove(task);
			Log.d(TAG, "delete task, " + task);
		}
	}

	public void cancelAllTask() {
		if (taskList != null) {
			for (AsyncTask<?, ?, ?> task : taskList) {
				if (!task.isCancelled()) {
					// Passing true lets a task that is already running have its thread
					// interrupted.
					task.cancel(true);
					Log.d(TAG, "cancel task, " + task);
				}
			}
			taskList.clear();
		}
	}
}
