/* Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), which no registry serves: what a request gave back. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result; xUtils also carries the status and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
