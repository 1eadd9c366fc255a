/*
 * A listener can extend this and override only the callbacks it needs; getName stays abstract.
 */
package com.selrelio.task;

/**
 * TaskListener whose callbacks do nothing until overridden.
 */
public abstract class TaskAdapter implements TaskListener {

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}
}
