/* Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils), which no registry serves: only its methods. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * xUtils also has PUT, DELETE and more.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
