/*
 * One shared instance owns a single-thread executor, and submit wraps each Task in a Runnable that
 * calls doTask. A RuntimeException is printed and swallowed, so the same worker thread goes on to
 * the next task.
 */
package com.ixralin.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs submitted tasks on one background thread, one at a time, in the order they were submitted.
 * A task that throws is logged and does not stop the tasks after it.
 */
public class TaskManager {

	private static final TaskManager instance = new TaskManager();

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TaskManager");
			// A daemon thread never keeps the JVM alive, so a pending task does not stop the
			// process from exiting.
			thread.setDaemon(true);
			return thread;
		}
	});

	private TaskManager() {
	}

	public static TaskManager getInstance() {
		return instance;
	}

	public void submit(final Task task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.doTask();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
