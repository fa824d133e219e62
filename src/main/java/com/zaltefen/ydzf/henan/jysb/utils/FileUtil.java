/*
 * Resolves a Uri to a file path: a file Uri gives its own path, and any other Uri is looked up in
 * the media store's DATA column.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * Uri 对应的文件路径（file: 直接取路径，content: 查媒体库）
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// If there is no row the result is null; the finally block closes the cursor either
			// way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
