/* Stand-in for xUtils 2's DbException (com.lidroid.xutils), which no registry serves. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	/**
	 * Only this constructor; xUtils also takes messages.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
