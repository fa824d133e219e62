/* Stand-in for xUtils 2's MultipartEntity (com.lidroid.xutils), which no registry serves: hands on to Apache httpmime. */
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
