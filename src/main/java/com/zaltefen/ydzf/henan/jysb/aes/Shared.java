package com.zaltefen.ydzf.henan.jysb.aes;

/**
 * Shared Base64 alphabet and variables between Base64 encoding and decoding.
 */
class Shared {
	/** Table that holds the Base64 alphabet. */
	static String chars;
	/** Padding char. */
	static char pad;

	static {
		chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

		pad = '=';
	}
}
