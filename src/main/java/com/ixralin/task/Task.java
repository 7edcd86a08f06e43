/*
 * Base for work handed to TaskManager: a subclass supplies doTask, and the priority is fixed at
 * construction and never changes afterwards.
 */
package com.ixralin.task;

/**
 * A unit of work for TaskManager. The priority is kept with the task, but TaskManager runs tasks
 * in the order they were submitted.
 */
public abstract class Task {

	public static final int TASK_PRIORITY_HEIGHT = 1;

	private final int priority;

	public Task(int priority) {
		this.priority = priority;
	}

	/**
	 * Runs on TaskManager's background thread.
	 */
	protected abstract void doTask();
}
