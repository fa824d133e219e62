/* Stand-in for xUtils 2's HttpException (com.lidroid.xutils), which no registry serves. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
