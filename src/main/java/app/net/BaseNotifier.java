/*
 * Base for the notifier: construction stores the context, replaces the shared static context
 * holder and thread pool, then broadcasts the init action. The pool runs one core thread, at most
 * two, and holds up to ten queued tasks.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class BaseNotifier {
	protected static ContextHolder contextHolder;
	protected static ThreadPoolExecutor executor;
	protected static RejectedExecutionHandler rejectHandler;

	protected static String feedbackUrl = ServerConfig.feedbackUrl;

	protected Context context;


	protected BaseNotifier(Context context) {
		this.context = context;

		contextHolder = new ContextHolder(this.context);


		executor = new ThreadPoolExecutor(1, 2, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(10));
		
		// When the pool is full, the task is put into the queue, blocking the caller until room
		// frees; if that put fails, the task is dropped.
		rejectHandler = new RejectedExecutionHandler() {
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				try {
					executor.getQueue().put(r);
				} catch (Exception e) {
					if (ServerConfig.debug) {
						e.printStackTrace();
					}
				}
			}
		};
		executor.setRejectedExecutionHandler(rejectHandler);
		context.sendBroadcast(new Intent(NotifyActions.initAction));
	}

}
