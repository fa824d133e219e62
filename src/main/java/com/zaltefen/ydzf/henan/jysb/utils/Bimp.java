/*
 * Holds the chosen photos in two static lists shared across the app: paths and bitmaps.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选照片：路径与缩略图
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
}
