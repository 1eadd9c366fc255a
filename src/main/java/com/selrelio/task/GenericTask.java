/*
 * Subclasses run their work in _doInBackground on the AsyncTask worker thread. The TaskResult it
 * returns goes to the single listener set through setListener, if one is set.
 */
package com.selrelio.task;

import android.os.AsyncTask;

/**
 * Background task: subclasses do the work in _doInBackground, and the listener hears the result
 * on the main thread.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener mListener;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		// With no listener set the result is dropped, so the listener must be set before the task
		// finishes.
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}
}
