/* Stand-in for the sauronsoftware Base64 library, which no registry serves: hands on to java.util.Base64. */
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {

	/** the Base64 of the text's bytes in charset */
	public static String encode(String text, String charset) {
		try {
			return java.util.Base64.getEncoder().encodeToString(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
