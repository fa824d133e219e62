/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: the requests the app
 * makes, over HttpURLConnection on a worker thread; every callback comes on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final int connTimeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		final HttpHandler<String> handler = new HttpHandler<String>();
		start(callBack);
		// Each request starts a new thread, while xUtils runs its requests on a shared thread
		// pool.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = connect(url, method, params, 0);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					finish(handler, callBack, new String(out.toByteArray(), "UTF-8"), null);
				} catch (Exception e) {
					finish(handler, callBack, null, e);
				}
			}
		}.start();
		return handler;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, false, callBack);
	}

	/**
	 * Downloads url into target; autoResume continues a partial file, autoRename takes the file name the
	 * server gives. onLoading reports the bytes as they come.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		start(callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(target);
					file.getParentFile().mkdirs();
					long current = autoResume && file.exists() ? file.length() : 0;
					HttpURLConnection conn = connect(url, HttpRequest.HttpMethod.GET, null, current);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						current = 0;
					}
					final long total = current + conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, current > 0);
					byte[] buf = new byte[8192];
					for (int n; !handler.isCancelled() && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						current += n;
						final long loaded = current;
						// onLoading is posted for every chunk read, up to 8 KB each; xUtils limits
						// these calls by the callback's rate.
						main.post(new Runnable() {
							public void run() {
								callBack.onLoading(total, loaded, false);
							}
						});
					}
					out.close();
					in.close();
					Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(String.valueOf(conn.getHeaderField("Content-Disposition")));
					if (autoRename && m.find()) {
						File renamed = new File(file.getParentFile(), m.group(1));
						if (file.renameTo(renamed)) file = renamed;
					}
					finish(handler, callBack, file, null);
				} catch (Exception e) {
					finish(handler, callBack, null, e);
				}
			}
		}.start();
		return handler;
	}

	private HttpURLConnection connect(String url, HttpRequest.HttpMethod method, RequestParams params, long from)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method.name());
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		// Params are written only for POST, as a form body. For GET they are dropped, whereas
		// xUtils adds query-string parameters to the URL.
		if (method == HttpRequest.HttpMethod.POST) {
			byte[] body = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code, conn.getResponseMessage());
		}
		return conn;
	}

	private <T> void start(final RequestCallBack<T> callBack) {
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
	}

	private <T> void finish(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final T result,
			final Exception error) {
		main.post(new Runnable() {
			public void run() {
				if (handler.isCancelled()) {
					callBack.onCancelled();
				} else if (error == null) {
					callBack.onSuccess(new ResponseInfo<T>(result));
				} else {
					HttpException e = error instanceof HttpException ? (HttpException) error : new HttpException(error);
					callBack.onFailure(e, e.getMessage());
				}
			}
		});
	}
}
