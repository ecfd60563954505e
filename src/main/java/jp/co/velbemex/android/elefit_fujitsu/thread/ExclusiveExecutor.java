/*
 * Runs queued Runnables one at a time, in submission order, on a single daemon thread that all
 * callers share through one eagerly created instance.
 */
package jp.co.velbemex.android.elefit_fujitsu.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * タスクを1本のバックグラウンドスレッドで追加順に1件ずつ実行する
 */
public class ExclusiveExecutor {

	private static final ExclusiveExecutor instance = new ExclusiveExecutor();

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, ExclusiveExecutor.class.getSimpleName());
			// アプリの終了を妨げない
			thread.setDaemon(true);
			return thread;
		}
	});

	private ExclusiveExecutor() {
	}

	public static ExclusiveExecutor getInstance() {
		return instance;
	}

	/**
	 * タスクを追加する(前のタスクの終了後に実行)
	 * @param task
	 */
	public void add(Runnable task) {
		// The executor is never shut down. If a task throws, the executor makes a new thread
		// through the factory and moves on to the next task.
		executor.execute(task);
	}
}
