package com.velreren.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Const2 {
	/**
	 * The shared executor of the app's tasks: at most four run at once, the rest wait in order.
	 */
	public static final Executor LIMITED_TASK_EXECUTOR2 = new ThreadPoolExecutor(4, 4, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}
