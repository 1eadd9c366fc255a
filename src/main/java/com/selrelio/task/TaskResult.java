/*
 * OK is the only value a GenericTask can return apart from null.
 */
package com.selrelio.task;

/**
 * Outcome of a GenericTask.
 */
public enum TaskResult {
	OK
}
