/*
 * Callback interface for GenericTask; GenericTask itself never calls getName.
 */
package com.selrelio.task;

/**
 * Told when a GenericTask has finished; runs on the main thread.
 */
public interface TaskListener {
	String getName();

	void onPostExecute(GenericTask task, TaskResult result);
}
