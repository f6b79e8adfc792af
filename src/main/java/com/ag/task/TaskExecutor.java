/*
 * Hands each task to one shared cached thread pool, which reuses idle threads and creates new ones
 * as needed.
 */
package com.ag.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short tasks off the UI thread.
 */
public class TaskExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
