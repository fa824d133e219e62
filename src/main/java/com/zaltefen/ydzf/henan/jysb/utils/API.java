/*
 * Sends HTTP requests with xUtils and reports each outcome as a Message on the caller's Handler.
 * On success the response text is the obj under the caller's what; on failure there is no obj and
 * a separate failure code is used. The String overloads of sendPost wrap the payload in a
 * syncTransferData form field plus the stored token, and the shorter one defaults to the sync
 * host. Every public method ends in the private send.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.content.Context;
import android.os.Handler;

import com.zaltefen.ydzf.henan.jysb.App;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 服务器请求：结果经调用者的 Handler 送回，what 为调用者给的编号，obj 为返回内容；失败时 what 为 -1
 */
public class API {

	private static API instance;

	/**
	 * Creates the shared instance on first call; API holds no other state, so callers share only
	 * this object.
	 */
	public static API get() {
		if (instance == null) {
			instance = new API();
		}
		return instance;
	}

	/**
	 * 表单请求
	 */
	public void sendPost(String url, RequestParams params, Handler hd, int what) {
		// Failure is reported as what -1, so callers should not use -1 as their own request code
		// or the two outcomes cannot be told apart.
		send(HttpMethod.POST, url, params, hd, what, -1);
	}

	/**
	 * 同步请求（syncTransferData）发往同步引擎
	 */
	public void sendPost(String paramStr, Handler hd, int what) {
		sendPost(Constant.API_HOST_SYNC_SB, paramStr, hd, what);
	}

	/**
	 * 同步请求（syncTransferData）发往 url
	 */
	public void sendPost(String url, String paramStr, Handler hd, int what) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("syncTransferData", paramStr);
		params.addBodyParameter("__tokens", App.get().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE).getString("tokens", ""));
		send(HttpMethod.POST, url, params, hd, what, -1);
	}

	/**
	 * GET 请求：成功 what 为 1，失败为 0
	 */
	public void sendGet(String url, Handler hd) {
		send(HttpMethod.GET, url, null, hd, 1, 0);
	}

	private void send(HttpMethod method, String url, RequestParams params, final Handler hd, final int what, final int fail) {
		new HttpUtils().send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hd.obtainMessage(what, responseInfo.result).sendToTarget();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				hd.obtainMessage(fail).sendToTarget();
			}
		});
	}
}
