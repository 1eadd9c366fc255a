package com.selrelio.task;

/**
 * Parameters handed to a GenericTask.
 */
public class TaskParams {
}
