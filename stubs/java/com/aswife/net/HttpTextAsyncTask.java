// Stand-in for the outside com.aswife library (not available): an HttpInvokeItem run by
// HttpRequestAsyncTaskQueue on a worker thread, reporting to an OnHttpRequestTextListener.
package com.aswife.net;

import com.aswife.listener.OnHttpRequestTextListener;

public class HttpTextAsyncTask {
	private final HttpInvokeItem mItem;

	public HttpTextAsyncTask(HttpInvokeItem item) {
		mItem = item;
	}

	/** The kind of call (0 writes, 1 dictionary, 4 reads); no effect here, nothing is cached. */
	public HttpTextAsyncTask SetRequestType(int type) {
		return this;
	}

	/** Worker thread: fetch and parse, then report on the main thread. */
	void Run(final OnHttpRequestTextListener listener) {
		try {
			final String body = mItem.Invoke();
			HttpRequestAsyncTaskQueue.post(new Runnable() {
				public void run() {
					listener.OnSuccess(mItem, false, body);
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			HttpRequestAsyncTaskQueue.post(new Runnable() {
				public void run() {
					listener.OnFail(false, HttpText.reason(e));
				}
			});
		}
	}
}
