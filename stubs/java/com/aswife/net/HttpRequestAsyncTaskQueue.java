// Stand-in for the outside com.aswife library (not available): runs the app's HTTP tasks on
// background threads; every listener call is posted to the main thread.
package com.aswife.net;

import android.os.Handler;
import android.os.Looper;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.listener.OnUploadFileListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpRequestAsyncTaskQueue {
	private static HttpRequestAsyncTaskQueue sInstance;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "aswife-http");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized HttpRequestAsyncTaskQueue getInstance() {
		if (sInstance == null) sInstance = new HttpRequestAsyncTaskQueue();
		return sInstance;
	}

	public void AddTask(final HttpTextAsyncTask task, final OnHttpRequestTextListener listener) {
		mExecutor.execute(new Runnable() {
			public void run() {
				task.Run(listener);
			}
		});
	}

	/** tag only names the caller's group of tasks; the task runs like any other. */
	public void AddTask(Object tag, HttpTextAsyncTask task, OnHttpRequestTextListener listener) {
		AddTask(task, listener);
	}

	public void AddTask(final HttpStreamAsyncTask task, final OnHttpRequestTextListener listener) {
		mExecutor.execute(new Runnable() {
			public void run() {
				task.Run(listener);
			}
		});
	}

	public void AddTask(final HttpUploadFileAsyncTask task, final OnUploadFileListener listener) {
		mExecutor.execute(new Runnable() {
			public void run() {
				task.Run(listener);
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
