/*
 * Handler bound to the given context's main looper, so messages run on the UI thread whichever
 * thread posts them.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.content.Context;
import android.os.Handler;

/**
 * 请求结果的处理：what 为请求时给的编号，obj 为返回内容；-1 为请求失败
 */
public class BaseHandler extends Handler {

	public BaseHandler(Context context) {
		super(context.getMainLooper());
	}
}
