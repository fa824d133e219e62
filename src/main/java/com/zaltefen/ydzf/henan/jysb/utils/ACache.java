/*
 * Keeps string values as files in an ACache folder under the app cache directory, one file per
 * key. Each file is named by the key's hashCode; put writes the value as UTF-8 and getAsString
 * reads it back.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存：每个键一个文件，放在应用缓存目录的 ACache 下
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		try {
			// Two keys with the same hashCode share one file, so the later put replaces the
			// earlier value.
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(key.hashCode())));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// A failed write is only logged, and the caller gets no signal of it.
			e.printStackTrace();
		}
	}

	/**
	 * 缓存的内容，没有时为 null
	 */
	public String getAsString(String key) {
		File file = new File(dir, String.valueOf(key.hashCode()));
		if (!file.exists()) {
			return null;
		}
		try {
			// The whole file is read into one array sized by the file's length.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			new java.io.DataInputStream(in).readFully(data);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
