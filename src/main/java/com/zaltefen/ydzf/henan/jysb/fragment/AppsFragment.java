/*
 * Shows the plugin portal: onCreateView inflates frag_apps, then onActivityCreated builds
 * App.navis from the stored "paras" JSON and loads a bundled HTML page in a WebView. The page
 * reaches native code through the "UIView" interface (openEmbedWindow, __contextFrameEnv), and
 * each call posts its work to the WebView's thread before starting Act_Web. The WebViewClient
 * keeps bundled and API-host pages in the view, sends tel: links to the dialer and other links to
 * the system browser. onItemClick and handleMessage work on the shared App.navis list and the tips
 * view, and two static helpers look up an IPv4 address and download a bitmap.
 */
package com.zaltefen.ydzf.henan.jysb.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.NaviAdapter;
import com.zaltefen.ydzf.henan.jysb.function.Act_Web;
import com.zaltefen.ydzf.henan.jysb.function.ActivityBangZhu;
import com.zaltefen.ydzf.henan.jysb.model.NaviEntity;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsFragment extends BaseFragment implements Handler.Callback {

	View v;
	AlertDialog.Builder builder;
	Dialog dialog;
	GridView grid;
	TextView tips;
	NaviAdapter adapter;
	/**
	 * Maps an action name to the activity it opens; initView registers only "help".
	 */
	Map<String, Class<?>> acts;

	final int RECODE_PHOTO = 12;
	final int RECODE_CROP = 13;
	protected Uri fileUri;
	protected Uri fileCropUri;
	WebView mWebView;
	int i = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frag_apps, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so v is already inflated and findViewById on it works.
		initView();
	}

	private void initView() {
		try {
			// An empty or non-JSON "paras" value, or a missing pluginButtons key, throws here, and
			// the catch leaves App.navis as an empty list.
			JSONArray arr = new JSONObject(sp.getString("paras", ""))
					.getJSONArray("pluginButtons");
			App.navis = JSON.parseArray(arr.toString(), NaviEntity.class);
			// Index i in the raw array matches index i in App.navis because both come from the
			// same array; for example an entry {"type":"function","funparas":{"action":"help"}}
			// gets action "help".
			for (int i = 0; i < arr.length(); i++) {
				if (arr.getJSONObject(i).getString("type")
						.equals("function")) {
					App.navis.get(i).action = arr.getJSONObject(i)
							.getJSONObject("funparas").getString("action");
				}
			}

		} catch (Exception e) {
			App.navis = new ArrayList<NaviEntity>();
		}

		acts = new HashMap<String, Class<?>>();
		acts.put("help", ActivityBangZhu.class);

		tips = (TextView) v.findViewById(R.id.tipsView);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);

		mWebView = (WebView) v.findViewById(R.id.webView);

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new client());
		mWebView.setWebChromeClient(new chromeClient());

		// Exposes this fragment's @JavascriptInterface methods to page scripts as the global
		// UIView object.
		mWebView.addJavascriptInterface(this, "UIView");
		mWebView.loadUrl("file:///android_asset/external/portal/view/apps_portal.html");
	}

	class client extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith("http://action:command@")) {
				System.out.println("...自定义指令");
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			showToast("--" + errorCode);
			// Replaces the failed page with the bundled 404 page after the error toast.
			view.loadUrl("file:///android_asset/404.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println(">>>>>" + url);
			// The command prefix is checked first, so such URLs are only logged and never loaded;
			// returning true means the WebView loads nothing by itself, only through the explicit
			// loadUrl below.
			if (url.startsWith("http://action:command@")) {
				System.out.println("自定义指令");
			} else if (url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} else {
				/* 本应用以外的网页交给系统浏览器，不在带 UIView 接口的页面中打开 */
				if (!url.startsWith("file:///android_asset/") && !url.startsWith(Constant.API_HOST + "/")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
			}
			return true;

		}
	}

	public void close(View v) {
		// Clears the back stack so the back key no longer returns to earlier pages in this
		// WebView.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.clearHistory();
		}
	}

	/**
	 * js调用原生
	 * 
	 * @param data
	 */
	@JavascriptInterface
	public void openEmbedWindow(String data) {

		try {
			// Interface methods are invoked off the UI thread, so the WebView and startActivity
			// calls are posted to the view's thread.
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					try {
						// Calls the page's __appCallback function before opening Act_Web with a
						// fixed title and a fixed external URL.
						mWebView.loadUrl("javascript:__appCallback('6898')");

						Intent it = new Intent(getActivity(), Act_Web.class);
						it.putExtra("title", "title00");
						it.putExtra("url", "http://www.baidu.com");
						startActivity(it);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * js调用原生
	 * 
	 * @param actHeader
	 * @param data
	 */
	@JavascriptInterface
	public void __contextFrameEnv(final String actHeader, String data) {
		try {
			// Malformed data throws during parsing, which the outer catch handles; when parsing
			// yields null, the posted runnable does nothing.
			final com.alibaba.fastjson.JSONObject o = JSON.parseObject(data);
			System.out.println("--actHeader--" + actHeader);
			System.out.println("--data--" + data);
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (o != null) {

							if (actHeader.equals("AIS-000044")) {
								Intent it = new Intent(getActivity(),
										Act_Web.class);
								it.putExtra("title", o.getString("TITLE"));
								it.putExtra("url", "file:///android_asset/external/"+o.getString("URL"));
								startActivity(it);
							} else if (actHeader.equals("AIS-000045")) {
								Intent it = new Intent(getActivity(),
										Act_Web.class);
								it.putExtra("title", o.getString("TITLE"));
								it.putExtra("url", o.getString("URL"));
								startActivity(it);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class chromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes App.navis directly. Function entries with action "dxtx" only show a
		// toast, and other actions are looked up in acts.
		if (App.navis.get(position).type.equals("function")) {
			if (App.navis.get(position).action.equals("dxtx")) {
				showToast("订阅失败");
			} else {
				startActivity(new Intent(getActivity(),
						acts.get(App.navis.get(position).action)));
			}

		} else {
			Intent it = new Intent(getActivity(), Act_Web.class);
			it.putExtra("title", App.navis.get(position).name);
			try {
				if (App.navis.get(position).url.contains("?")) {
					it.putExtra("url",
							App.navis.get(position).url
									+ "&tokens="
									+ URLEncoder.encode(sp.getString("tokens",
											""), "utf-8")
									+ "&version="
									+ sp.getString("version", "APP.1.01"));
				} else {
					it.putExtra("url",
							App.navis.get(position).url
									+ "?tokens="
									+ URLEncoder.encode(sp.getString("tokens",
											""), "utf-8")
									+ "&version="
									+ sp.getString("version", "APP.1.01"));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Falls back to an empty URL when UTF-8 encoding fails.
				it.putExtra("url", "");
			}
			startActivity(it);
		}
	}

	/**
	 * 获取ip地址
	 * 
	 * @return
	 */
	public static String getIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order, or null
			// if none is found or an exception occurs.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String tipsStr = "";
		if (msg.what == 1) {
			try {
				tipsStr = new JSONObject(msg.obj.toString())
						.getString("WARNING");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tips.setVisibility(tipsStr.length() == 0 ? View.GONE : View.VISIBLE);
			tips.setText(tipsStr);
		}
		if (msg.what == 0) {
			tips.setVisibility(View.GONE);
			tips.setText(tipsStr);
		}
		return false;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Sets only a 15-second connect timeout; returns null when the URL, the connection or the
		// decoding fails, and performs blocking network I/O, so it must not run on the main
		// thread.
		Bitmap bitmap = null;
		try {
			URL myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为15000毫秒
			conn.setConnectTimeout(15000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
