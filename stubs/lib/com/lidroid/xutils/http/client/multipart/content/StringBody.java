/* Stand-in for xUtils 2's StringBody (com.lidroid.xutils), which no registry serves: hands on to Apache httpmime. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text);
	}
}
