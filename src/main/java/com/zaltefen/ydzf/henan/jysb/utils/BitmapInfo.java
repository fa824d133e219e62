/*
 * Measures the ic_cursor drawable and the screen width through the held activity. getBmpOffset
 * combines the two to center the image within one of count equal slices of the screen width.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.zaltefen.ydzf.henan.jysb.R;

/**
 * 用于记录与图片相关信息
 */
public class BitmapInfo {

	private FragmentActivity activity;

	public BitmapInfo(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * 获取bmp图片的宽
	 */
	public int getBmpWidth() {
		Resources resources = activity.getResources();
		// The resource is decoded again on every call, including each getBmpOffset call.
		Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_cursor);
		//图片的宽
		return bmp.getWidth();
	}

	/**
	 * 设置滚动条的偏移量  
	 * @param count 划分的占比
	 */
	public int getBmpOffset(int count) {
		int screenW = getScreenWidth();
		// Integer arithmetic: a 1080 px screen, count 3 and a 60 px image give (360-60)/2 = 150. A
		// count of 0 throws ArithmeticException.
		return (screenW/count-getBmpWidth())/2;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//屏幕宽度
		return dm.widthPixels;
	}

}
