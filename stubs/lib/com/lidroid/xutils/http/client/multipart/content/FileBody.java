/* Stand-in for xUtils 2's FileBody (com.lidroid.xutils), which no registry serves: hands on to Apache httpmime. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
