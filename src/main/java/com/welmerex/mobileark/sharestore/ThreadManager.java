package com.welmerex.mobileark.sharestore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程管理：后台任务线程池、网络请求线程池和主线程 Handler
 */
public class ThreadManager {

	private static final ExecutorService SUB_EXECUTOR = Executors.newCachedThreadPool(factory("sub"));
	private static final ExecutorService NET_EXECUTOR = Executors.newFixedThreadPool(5, factory("net"));
	private static Handler mainHandler;

	private static ThreadFactory factory(final String name) {
		return new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadManager-" + name + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
	}

	/**
	 * 在后台线程执行
	 */
	public static void executeOnSubThread(Runnable runnable) {
		SUB_EXECUTOR.execute(runnable);
	}

	/**
	 * 在网络线程池执行
	 */
	public static void executeOnNetWorkThread(Runnable runnable) {
		NET_EXECUTOR.execute(runnable);
	}

	/**
	 * 主线程 Handler
	 */
	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
