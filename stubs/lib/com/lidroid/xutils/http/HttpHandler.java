/* Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils), which no registry serves: a running request, to cancel it. */
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
