/*
 * Hosts a WebView page and serves as its JavaScript bridge. The page calls __contextFrameEnv with
 * an action header and a JSON string. The activity performs the native action, such as scanning,
 * camera, recording, map, navigation, dialing, a remote post, a download, a signature, cache
 * access or a settings change. It answers by evaluating __appCallback with a JSON object that
 * usually carries the page's _NONCE_ID. Actions that open another activity keep the nonce in
 * _rmiNONCEID and reply later from onActivityResult. Network work runs on plain threads whose
 * results return through handler or handlerSign on the main thread. Because _rmiNONCEID, _rmiData,
 * _serviceURL and _path are single fields, a second overlapping request of the same kind replaces
 * the first one's values before the first reply is sent.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.RecordingCardActivity;
import com.zaltefen.ydzf.henan.jysb.device.DeviceUuidFactory;
import com.zaltefen.ydzf.henan.jysb.handsign.DialogListener;
import com.zaltefen.ydzf.henan.jysb.handsign.WritePadDialog;
import com.zaltefen.ydzf.henan.jysb.navi.SimpleNaviRouteActivity;
import com.zaltefen.ydzf.henan.jysb.navi.TTSController;
import com.zaltefen.ydzf.henan.jysb.scan.MD5;
import com.zaltefen.ydzf.henan.jysb.scan.SaomiaoActivity;
import com.zaltefen.ydzf.henan.jysb.utils.AppManager;
import com.zaltefen.ydzf.henan.jysb.utils.Bimp;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.amap.api.navi.AMapNavi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Act_Web extends BaseFormActivity {
	ProgressBar pb;/*
					 * 网页加载进度的ProgressBar
					 */
	private Map<String, String> _storageTemp = new HashMap<String, String>();
	/**
	 * Each request code below routes one kind of result in onActivityResult. The values must stay
	 * distinct, because every block there is chosen only by comparing requestCode.
	 */
	final int RECODE_SCAN = 141;/*
								 * !----> 二维码扫描返回编码
								 */
	final int RECODE_FILECHOOSER = 142;/*
										 * !----> 选择文件
										 */
	final int RECODE_BDMAP = 143;/*
								 * !----> 地图
								 */
	final int RECODE_TACKPICTURE = 144;/*
										 * !----> 拍照
										 */
	final int RECODE_TACKRECORD = 145;/*
									 * ！----> 拍录音
									 */
	final int RECODE_TACKVIDEO = 146;/*
									 * !----> 拍视频
									 */
	final int RECODE_SIGNER = 151;/*
								 * !----> 电子签名
								 */
	private String _rmiNONCEID;
	/**
	 * Set by handler to every background result. For values other than the two download codes it
	 * is parsed as a JSON object and passed to __appCallback without quotes.
	 */
	private String _rmiRST;/*
							 * !----> 远程调用结果
							 */
	private String _rmiData;/*
							 * !----> 待远程调用的数据
							 */
	private String _serviceURL;/*
								 * !----> 待远程调用的服务地址
								 */
	String _path = null;
	/**
	 * Once AIS-100001 sets this it stays true for the life of this activity: pull-to-refresh no
	 * longer reloads and page starts no longer show the refresh spinner.
	 */
	boolean DISREFRESH = false;
	/**
	 * Bare file name, not full path, of the last download. runnabledown sets it and handler
	 * returns it as LOCALPATH, for example "ceshi.pdf".
	 */
	private String urlPath = "";
	/**
	 * Bitmap handed over by the signature dialog's callback. createFile compresses it, so it must
	 * be set before createFile runs.
	 */
	private Bitmap mSignBitmap;
	private TextView tvSign;
	private ImageView ivSign;
	private String signPath;
	/**
	 * Kept as a field so handlerSign can dismiss the dialog once the upload has finished.
	 */
	WritePadDialog writeTabletDialog;
	@Override
	public void initView() {
		// Progress runs 0 to 100, the same range WebChromeClient reports in onProgressChanged.
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		// getExtras() must not be null, so this activity has to be started with at least one
		// extra; the AIS-000044 and AIS-000045 branches always add title and url.
		String title = getIntent().getExtras().getString("title", "");
		String url = getIntent().getExtras().getString("url", "");/* 获取URL */
		((TextView) findViewById(R.id.def_head_tv)).setText(title);
		baseInitView(url, "UIView");

		System.out.println(">>>>URL: " + url);

		// These clients drive the progress bar, the refresh spinner, the 404 fallback, tel: links
		// and the image file chooser.
		mWebView.setWebViewClient(new client());
		mWebView.setWebChromeClient(new chromeClient());

		/* 下拉刷新设置 */
		swipe.setColorScheme(R.color.transparent, R.color.transparent,
				R.color.transparent, R.color.transparent);
		// A pull reloads the page unless refresh is disabled. It then shows where the content
		// comes from for 4.5 seconds, clears the label, stops the spinner and tells the page
		// through AIS-000023.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				/* 刷新网页 */
				if (!DISREFRESH)
					mWebView.reload();
				/* 显示内容来源 */
				String supplyURLSource = mWebView.getUrl();
				// A null or empty URL skips the label and the delayed callback; the spinner then
				// stops only when onPageFinished fires.
				if (supplyURLSource != null && !"".equals(supplyURLSource)) {
					if (supplyURLSource.startsWith("http://")) {
						String[] urlArray = supplyURLSource.split("/");
						String supplyURL = urlArray[2];
						backTextTag.setText("由 " + supplyURL + " 提供");
					} else if (supplyURLSource.startsWith("file://")) {
						supplyURLSource = supplyURLSource.replace(
								"file:///android_asset/external/", "").replace(
								"file:///android_asset/", "");
						String[] urlArray = supplyURLSource.split("/");
						String supplyURL = urlArray[0];
						backTextTag.setText("由 [" + supplyURL + "]内部模块 提供");
					}
					backTextTag.setVisibility(View.VISIBLE);
					// Handler() binds to the main looper here, because onRefresh runs on the UI
					// thread, so the delayed runnable may touch views.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							backTextTag.setText("");
							backTextTag.setVisibility(View.GONE);
							swipe.setRefreshing(false);

							/* 动作事件：控制型方法调用-刷新页面 */
							__contextFrameEnv("AIS-000023", "{\"_NONCE_ID\":\"0\"}");
						}
					}, 4500);
				}
			}

		});
	}

	/**
	 * 页面返回事件
	 */
	@Override
	public void close(View v) {
		// Clearing history before onBackPressed leaves the WebView with no back entries when the
		// activity handles back, so back leaves the page instead of stepping through it.
		if (null != mWebView && mWebView.canGoBack())
			mWebView.clearHistory();
		onBackPressed();
	}

	/**
	 * Exposed to page scripts but does nothing here.
	 */
	@Override
	@JavascriptInterface
	public void submitForm(String data) {
	}

	/**
	 * Pending file-chooser callback set by openFileChooser. onActivityResult consumes it once and
	 * nulls it, so each chooser request gets exactly one value.
	 */
	private ValueCallback<Uri> mUploadMessage;

	class client extends WebViewClient {
		/*
		 * 转向页面
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			System.out.println(">>>>>" + url);
			/* tel型按钮动作 */
			if (url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} else {
				/* 【动作事件】本地多页面“返回”动作支持 */
				if (url.contains("android_asset")) {
					view.loadUrl(url);
				} else {
					view.loadUrl(url);
				}
			}

			return true;
		}

		/*
		 * 网页加载的错误
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Shows the numeric error code prefixed with "--", then replaces the failed page with
			// the bundled 404 asset.
			showToast("--" + errorCode);
			view.loadUrl("file:///android_asset/404.html");
		}

		/*
		 * 网页加载开始显示
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pb.setVisibility(View.VISIBLE);
			// The spinner appears on page start only while refresh is still enabled.
			swipe.setRefreshing(!DISREFRESH);
		}

		/*
		 * 网页加载结束隐藏
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pb.setVisibility(View.GONE);
			swipe.setRefreshing(false);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Logs and keeps default behaviour, so every resource request still goes to the
			// network or asset loader unchanged.
			System.out.println("WebResourceResponse: " + url);
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.println("onLoadResource: " + url);
			super.onLoadResource(view, url);
		}

	}

	class chromeClient extends WebChromeClient {

		// The undocumented magic method override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {

			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			Act_Web.this.startActivityForResult(
					Intent.createChooser(i, "File Chooser"), RECODE_FILECHOOSER);

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 设置加载进度
			pb.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Each request-code block is tested on its own. A reply is always a JSON object placed inside
	 * a single-quoted JavaScript string passed to __appCallback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*------------------------扫描结束------------------- */
		if (requestCode == this.RECODE_SCAN) {
			if (resultCode == RESULT_OK) {
				Map<String, String> m = new HashMap<String, String>();
				try {
					m.put("_NONCE_ID", _rmiNONCEID);
					m.put("_CALLBACK_DATA", data.getExtras().getString("code"));
					// Backslashes are doubled before single quotes are escaped, so the JSON stays
					// intact inside the '...' literal: a code like it's becomes it\'s. Doing
					// quotes first would double the backslash just added.
					mWebView.loadUrl("javascript:__appCallback('"
							+ JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");
				} catch (JSONException e) {
					e.printStackTrace();
					m.put("_NONCE_ID", "");
					m.put("_CALLBACK_DATA", data.getExtras().getString("code"));
					mWebView.loadUrl("javascript:__appCallback('"
							+ JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");
				}
			}

			if (resultCode == RESULT_CANCELED) {
				// A cancelled scan closes this page: "{}" parses to a non-null object, so the
				// AIS-100000 branch runs.
				__contextFrameEnv("AIS-100000", "{}");
			}

		}

		/*------------------------地图 标注结束------------------- */
		if (requestCode == this.RECODE_BDMAP) {
			if (resultCode == RESULT_OK) {
				Map<String, Object> m = new HashMap<String, Object>();
				// The map reply takes its nonce from the result extras rather than _rmiNONCEID,
				// because AIS-000010 does not store one.
				m.put("_NONCE_ID", data.getExtras().getString("_NONCE_ID"));
				m.put("ID", data.getExtras().getString("ID"));
				mWebView.loadUrl("javascript:__appCallback('"
						+ JSON.toJSONString(m) + "')");
			}

		}
		/*------------------------照像返回结果------------------- */
		if (requestCode == this.RECODE_TACKPICTURE || requestCode == this.RECODE_TACKVIDEO) {
			if (resultCode == RESULT_OK) {
				System.out.println("RECODE_TACKPICTURE>>>: "
						+ data.getExtras().getString("AIS-RESULT"));
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("_NONCE_ID", _rmiNONCEID);

				// AIS-RESULT is parsed into an array, so the page gets a JSON array rather than a
				// string. Photo and video results share this path.
				m.put("_CALLBACK_DATA",
						JSONArray.parse(data.getExtras().getString("AIS-RESULT")));
				mWebView.loadUrl("javascript:__appCallback('"
						+ JSON.toJSONString(m) + "')");
			}

		}
		/*------------------------录音返回结果------------------- */
		if (requestCode == this.RECODE_TACKRECORD) {
			if (resultCode == RESULT_OK) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("_NONCE_ID", _rmiNONCEID);
				m.put("_CALLBACK_DATA", data.getExtras().getString("url"));
				mWebView.loadUrl("javascript:__appCallback('"
						+ JSON.toJSONString(m) + "')");
			}

		}
		/*------------------------签名返回结果------------------- */
		if (requestCode == this.RECODE_SIGNER) {
			if (resultCode == RESULT_OK) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("_NONCE_ID", _rmiNONCEID);
				m.put("_CALLBACK_DATA", data.getExtras().getString("url"));
				mWebView.loadUrl("javascript:__appCallback('"
						+ JSON.toJSONString(m) + "')");
			}

		}

		/*-------【文件选择回调】-----------------enum RECODE_FILECHOOSER ----------------- */
		if (requestCode == this.RECODE_FILECHOOSER) {
			if (null == mUploadMessage) {
				return;
			}
			// A cancel or a missing intent still completes the pending request with null, which
			// lets the page open the chooser again.
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * AIS-000023 刷新当前页面,AIS-100000 返回上一页面,AIS-000004 扫描二维码,AIS-000005 确认提示框
	 * AIS-000008 获取当前用户信息 AIS-000009 获取位置信息 AIS-000010 地图
	 */
	@JavascriptInterface
	public void __contextFrameEnv(final String actHeader, final String data) {
		/* 基于APP-POST接入点的原则：所有输入参数均为JSON格式文本字符串 */
		System.out.println("--__contextFrameEnv:actHeader--" + actHeader);
		System.out.println("--__contextFrameEnv:data--" + data);

		// Input beginning with "[" is parsed as an array and anything else as an object. If
		// parsing fails both stay null and the posted runnable does nothing, and branches that
		// read o end in the final catch when only an array was given.
		JSONObject obj = null;
		JSONArray arr = null;
		try {
			if (data.startsWith("[")) {
				arr = JSON.parseArray(data);
			} else {
				obj = JSON.parseObject(data);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			obj = null;
		}
		/* 本次调用的数据（各次调用互不覆盖） */
		final JSONObject o = obj;
		final JSONArray jsonArray = arr;

		// Bridge methods run on a WebView background thread. Posting to mWebView moves the
		// dispatch to the UI thread, where views, dialogs and loadUrl must be used.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				try {

					/*
					 * 事件触发处理
					 */
					if (o != null || jsonArray != null) {

						/*
						 * 动作事件：扫描二维码
						 */
						if (actHeader.equals("AIS-000004")) {
							// The nonce is stored before the scanner opens; the reply is sent from
							// the RECODE_SCAN block of onActivityResult.
							_rmiNONCEID = o.getString("_NONCE_ID");
							startActivityForResult(new Intent(
									getApplicationContext(),
									SaomiaoActivity.class), RECODE_SCAN);
						}
						/*
						 * 动作事件：关闭当前页面
						 */
						if (actHeader.equals("AIS-100000")) {
							mWebView.clearHistory();
							onBackPressed();
						}
						/*
						 * 取消刷页面
						 */
						if (actHeader.equals("AIS-100001")) {
							/* 下拉刷新设置 */
							swipe.setColorScheme(R.color.transparent,
									R.color.transparent, R.color.transparent,
									R.color.transparent);
							// Transparent colours hide the indicator, and the flag stops later
							// reloads and spinners on this page.
							DISREFRESH = true;
						}
						/*
						 * 提示框显示
						 */
						if (actHeader.equals("AIS-000005")) {
							// The reply with RESULT "0" goes out before the dialog is shown, not
							// when OK is pressed. The button only dismisses the dialog.
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("RESULT", "0");
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
							new AlertDialog.Builder(Act_Web.this)
									.setTitle("系统提示")
									.setMessage(o.getString("CONTENT"))
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													/*
													 * 空事件
													 */
												}
											}).show();

						}
						/*
						 * 动作事件：远程服务调用
						 */
						if (actHeader.equals("AIS-000006")) {
							// The page is told RST "0" right after the thread starts. The server's
							// own answer arrives later through handler as a second __appCallback
							// whose argument is the server JSON itself.
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));

							m.put("RST", "0");
							_serviceURL = Constant.API_HOST_SYNC_URL;
							_rmiData = o.getString("CONTENT");
							new Thread(runnable).start();

							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");

						}
						/*
						 * 动作事件：当前用户信息
						 */
						if (actHeader.equals("AIS-000008")) {
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							// UID comes from the shared constant and TOKEN from preferences,
							// defaulting to an empty string.
							m.put("UID", Constant.userName);
							m.put("TOKEN", sp.getString("tokens", ""));

							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}

						/*
						 * 动作事件：获取位置信息
						 */
						if (actHeader.equals("AIS-000009")) {
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							// Sends the GPS values currently held on App; nothing here waits for a
							// new fix.
							m.put("GPS_X", App.GPS_X);
							m.put("GPS_Y", App.GPS_Y);
							m.put("GPS_ADDR", App.GPS_ADDR);

							int btnum = 0;
							String str = "";
							try {
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									String path = Environment
											.getExternalStorageDirectory()
											+ "/printer.txt";
									File file = new File(path);
									// 判断文件是否存在
									if (file.exists()) {
										InputStreamReader is = new InputStreamReader(
												new FileInputStream(file),
												"GBK");
										// 把数据读入到BufferedReader
										BufferedReader br = new BufferedReader(
												is);
										String line = null;
										// 每次读取一行
										while ((line = br.readLine()) != null) {
											str += line;
										}
										int num = str.length();
										if (num >= 17) {
											btnum = num / 17;
										}
										br.close();
										is.close();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.out.println("btnum: " + btnum);
							System.out.println("str: " + str);

							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");

						}

						/*
						 * 动作事件：设备信息
						 */
						if (actHeader.equals("AIS-000001")) {
							// WriteMapNullValue with WriteNullStringAsEmpty makes null IMEI or
							// IMSI appear as "" instead of being dropped, so the page always sees
							// all five keys.
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("IMEI", IMEI);
							m.put("IMSI", IMSI);
							m.put("MAC", "");
							m.put("DEVICEID", new DeviceUuidFactory(
									getApplicationContext()).getDeviceUuid()
									.toString());
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m,
											SerializerFeature.WriteMapNullValue,
											SerializerFeature.WriteNullStringAsEmpty)
									+ "')");
						}

						/*
						 * 动作事件：地图
						 */
						if (actHeader.equals("AIS-000010")) {
							System.out.println(".................data: " + data);

							// The whole raw data string goes to the map activity, which must
							// return _NONCE_ID and ID extras for the reply.
							Intent it = new Intent(getApplicationContext(),
									Activity_Map.class);
							it.putExtra("data", data);
							startActivityForResult(it, RECODE_BDMAP);
						}
						/*
						 * 动作事件：临时缓存赋值
						 */
						if (actHeader.equals("AIS-000011")) {
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));

							// AIS-RST is "0" when App reports the store succeeded and "1"
							// otherwise.
							if (App.setTempStoreMapValue(o.getString("KEY"),
									o.getString("VALUE"))) {
								m.put("AIS-RST", "0");
							} else {
								m.put("AIS-RST", "1");
							}
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}
						/*
						 * 动作事件：从缓存中读数据
						 */
						if (actHeader.equals("AIS-000012")) {
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							// The stored value may contain quotes or backslashes, hence the same
							// escaping as the scan reply.
							m.put("AIS-RST",
									App.getTempStoreMapValue(o
											.getString("KEY")));
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");
						}
						/*
						 * 动作事件：获取当前APP区域值
						 */
						if (actHeader.equals("AIS-000013")) {
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("AIS-RST",
									App.__app_external_configure
											.get("__APP_REGION_NAME"));
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}
						/*
						 * 动作事件：获取当前人员信息 用户名,姓名,单位,区域
						 */
						if (actHeader.equals("AIS-000014")) {
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("UID", Constant.userName);
							m.put("REALNAME", sp.getString("realname", ""));
							m.put("WORKUNIT", sp.getString("workunit", ""));
							m.put("LEVELNAME", sp.getString("levelname", ""));
							// Joins four preference values with commas, and missing ones stay
							// empty: only AREA1 "a" and AREA2 "b" give "a,b,,".
							m.put("AREA",
									sp.getString("AREA1", "") + ","
											+ sp.getString("AREA2", "") + ","
											+ sp.getString("AREA3", "") + ","
											+ sp.getString("AREA4", ""));
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}
						/*
						 * 下载文件存储，目前只支持pdf格式
						 */
						if (actHeader.equals("AIS-000015")) {
							// The immediate reply only confirms the request. The download outcome
							// comes later through handler with the nonce as SYNC_NO.
							_rmiNONCEID = o.getString("_NONCE_ID");

							_storageTemp.put("RESOURCEURL",
									o.getString("RESOURCEURL"));
							new Thread(runnabledown).start();

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("AIS-RST", "0");
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}
						/*
						 * 打印文件，目前只支持pdf格式
						 */
						if (actHeader.equals("AIS-000016")) {
							// This local variable hides the urlPath field. An empty URL does
							// nothing, and otherwise the printer activity starts whether or not
							// the install prompt is shown.
							String urlPath = o.getString("RESOURCEURL");
							if(!urlPath.equals("")){
								System.out.println("urlPath: " + urlPath);
								initPrinter();
								Intent intent = new Intent(Act_Web.this,ActivityPrinter.class);
								intent.putExtra("pathurl", urlPath);
								startActivity(intent);
							}
						}

						/*
						 * 拍照
						 */
						if (actHeader.equals("AIS-000018")) {
							// The shared image lists in Bimp are emptied before PhotoView opens in
							// type "1"; the result returns under RECODE_TACKPICTURE.
							_rmiNONCEID = o.getString("_NONCE_ID");
							Bimp.drr.clear();
							Bimp.bmp.clear();
							Intent intent = new Intent(
									Act_Web.this,
									com.zaltefen.ydzf.henan.jysb.function.PhotoView.class);
							intent.putExtra("type", "1");
							startActivityForResult(intent, RECODE_TACKPICTURE);
						}

						/*
						 * 拍音
						 */
						if (actHeader.equals("AIS-000019")) {

							// Only the nonce is stored; the recorder's "url" extra becomes
							// _CALLBACK_DATA in onActivityResult.
							_rmiNONCEID = o.getString("_NONCE_ID");

							startActivityForResult(new Intent(Act_Web.this,
									RecordingCardActivity.class),
									RECODE_TACKRECORD);
						}
						/*
						 * 拍视频
						 */
						if (actHeader.equals("AIS-000020")) {
							_rmiNONCEID = o.getString("_NONCE_ID");

							// Cleared as for photos, because video results go through the same
							// block as pictures.
							Bimp.drr.clear();
							Bimp.bmp.clear();

							startActivityForResult(new Intent(Act_Web.this,
									VideoViewActivity.class), RECODE_TACKVIDEO);

						}
						
						/*
						 * 获取屏幕尺寸
						 */
						if (actHeader.equals("AIS-000021")) {

							// Reports the display size in pixels as strings with a "px" suffix,
							// for example 1080 becomes "1080px", nested under AIS-RST as an
							// object.
							DisplayMetrics displayMetrics = new DisplayMetrics();
						    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
							int screenWidth = displayMetrics.widthPixels;
							int screenHeight = displayMetrics.heightPixels;
				            
				            Map<String, String> resultMap = new HashMap<String, String>();
				            resultMap.put("screenWidth",screenWidth+"px");
				            resultMap.put("screenHeight",screenHeight+"px");
				            
				            Map<String, Object> m = new HashMap<String, Object>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("AIS-RST",resultMap);
							m.put("AIS-STATUS","AIS-000000");
							
							mWebView.loadUrl("javascript:__appCallback('" + JSON.toJSONString(m) + "')");

						}
						/*
						 * 配置FrameControl
						 */
						if (actHeader.equals("AIS-000022")) {
							mWebSettings = mWebView.getSettings();
							// Only "enable" or "disable" changes zoom. Any other value leaves the
							// settings as they were but still replies AIS-000000.
							if("enable".equals(o.getString("ZOOM"))){
								mWebSettings.setSupportZoom(true);
								mWebSettings.setBuiltInZoomControls(true);
							}else if("disable".equals(o.getString("ZOOM"))){
								mWebSettings.setSupportZoom(false);
								mWebSettings.setBuiltInZoomControls(false);
							}
							
							Map<String, Object> m = new HashMap<String, Object>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("AIS-STATUS", "AIS-000000");
							
							mWebView.loadUrl("javascript:__appCallback('" + JSON.toJSONString(m) + "')");

						}
						/*
						 * 刷新页面
						 */
						if (actHeader.equals("AIS-000023")) {
							Map<String, String> m = new HashMap<String, String>();
							// The page did not issue this call, so a random UUID stands in as
							// nonce, and __FRAME_EVENT tells the page its content is being
							// refreshed.
							m.put("_NONCE_ID", UUID.randomUUID().toString());
							m.put("__FRAME_EVENT", "__EVENT_SUPPLYCONTENT_CLOSE");

							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}
						/*
						 * 动作事件：显示加载动画
						 */
						if (actHeader.equals("AIS-000024")) {
							// VISIBLE, or no VISIBILITY key at all, shows the loading dialog with
							// MESSAGE or the default text; any other value hides it.
							if (o.containsKey("VISIBILITY")) {
								if (o.getString("VISIBILITY").equals("VISIBLE")) {
									if (o.containsKey("MESSAGE")) {
										showDialog(o.getString("MESSAGE"));
									} else {
										showDialog("努力加载中");
									}
								} else {
									disDialog();
								}
							} else {
								if (o.containsKey("MESSAGE")) {
									showDialog(o.getString("MESSAGE"));
								} else {
									showDialog("努力加载中");
								}
							}

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							m.put("AIS-RESULT", "AIS-000000");
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}

						/*
						 * 动作事件：语音播报 「AIS-000025」
						 */
						if (actHeader.equals("AIS-000025")) {
							// The speech engine is initialised before each playback.
							TTSController.getInstance(Act_Web.this).init();
							TTSController.getInstance(Act_Web.this).playText(
									o.getString("PLAYTEXT"));

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));

							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}

						/*
						 * 动作事件：导航 「AIS-000026」
						 */
						if (actHeader.equals("AIS-000026")) {
							// 导航语音模块
							TTSController ttsManager = TTSController
									.getInstance(Act_Web.this);
							// The speech controller becomes the navigation listener so route
							// guidance is spoken, and an announcement plays before the route
							// activity opens.
							ttsManager.init();
							AMapNavi.getInstance(Act_Web.this)
									.setAMapNaviListener(ttsManager);
							TTSController.getInstance(Act_Web.this).playText(
									"移动执法导航启动中，请稍后。");

							Intent it = new Intent(Act_Web.this,
									SimpleNaviRouteActivity.class);
							// REORDER_TO_FRONT brings an existing route activity forward instead
							// of stacking a new one.
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

							it.putExtra("mNaviStartX",
									o.getString("MNAVISTARTX"));
							it.putExtra("mNaviStartY",
									o.getString("MNAVISTARTY"));
							it.putExtra("mNaviEndX", o.getString("MNAVIENDX"));
							it.putExtra("mNaviEndY", o.getString("MNAVIENDY"));
							startActivity(it);

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");

						}
						/*
						 * 动作事件：拨打电话 「AIS-000027」
						 */
						if (actHeader.equals("AIS-000027")) {

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));

							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still places the call.
							Uri uri = Uri.parse("tel:"
									+ o.getString("TELNUMBER"));
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);

							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}

						/*
						 * 动作事件：发送短信 「AIS-000028」
						 */
						if (actHeader.equals("AIS-000028")) {

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));

							// smsto: with sms_body opens a prefilled message composer, and nothing
							// is sent without the user.
							Uri uri = Uri.parse("smsto:"
									+ o.getString("TELNUMBER"));
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									uri);
							intent.putExtra("sms_body",
									o.getString("SMSCONTENT"));
							startActivity(intent);

							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");
						}

						/*
						 * 动作事件：臨時釋放緩存HashMap中的值 AIS-000029
						 */
						if (actHeader.equals("AIS-000029")) {

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));

							// AIS-RST carries whatever App returns for the removed key, escaped
							// like the read branch.
							m.put("AIS-RST",
									App.removeTempStoreMapValue(o
											.getString("KEY")));
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");

						}

						/*
						 * 动作事件：APP退出 AIS-000030
						 */
						if (actHeader.equals("AIS-000030")) {

							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));

							// The reply goes out at once and the app exits five seconds later,
							// giving the page time to handle it. Each call replaces mHandler and
							// schedules another exit.
							mHandler = new Handler(Looper.getMainLooper());
							mHandler.postDelayed(onExitTimeRunnable, 5000);
							// 返回页面
							mWebView.loadUrl("javascript:__appCallback('"
									+ JSON.toJSONString(m) + "')");

						}

						/*
						 * 动作事件：电子签名 AIS-000032
						 */
						if (actHeader.equals("AIS-000032")) {
							// The dialog's callback hands back the bitmap; createFile writes it
							// and starts the upload, and handlerSign later dismisses the dialog
							// and replies. HEIGHT and WIDTH default to "".
							_rmiNONCEID = o.getString("_NONCE_ID");
							Bimp.drr.clear();
							Bimp.bmp.clear();
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("HEIGHT", o.containsKey("HEIGHT")?o.getString("HEIGHT"):"");
							map.put("WIDTH", o.containsKey("WIDTH")?o.getString("WIDTH"):"");
							writeTabletDialog = new WritePadDialog(Act_Web.this, new DialogListener() {
								
								@Override
								public void refreshActivity(Object object) {
									mSignBitmap = (Bitmap)object;
									// 保存图片
									signPath = createFile();
								}
							},map);
							writeTabletDialog.show();
						}
						
						/*
						 * 动作事件：加载配置文件 AIS-000033
						 */
						if (actHeader.equals("AIS-000033")) {
							String paras = sp.getString("paras","");
							// The stored paras string must parse with org.json and contain a
							// "buttons" array. Otherwise an org.json.JSONException ends the branch
							// and no reply is sent.
							org.json.JSONObject obj = new org.json.JSONObject(paras);
							// 校验按钮列表存在
							obj.getJSONArray("buttons");
							/*控制型方法调用-获取卡片列表*/
							Map<String, String> m = new HashMap<String, String>();
							m.put("_NONCE_ID", o.getString("_NONCE_ID"));
							// The raw preference string is returned as AIS-RST and escaped for the
							// single-quoted literal.
							m.put("AIS-RST", sp.getString("paras",""));
							m.put("RESULT", "0");
							mWebView.loadUrl("javascript:__appCallback('"+ JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");
						}
						
						/*
						 * 动作事件：在APP的webview中调用本地多页面（执法时） AIS-000044
						 */
						if (actHeader.equals("AIS-000044")) {
							Intent it = new Intent(Act_Web.this,Act_Web.class);
							it.putExtra("title", o.getString("TITLE"));
							if((o.getString("URL")).startsWith("file:///android_asset/external/")){
								it.putExtra("url", o.getString("URL"));
							}else{
								it.putExtra("url", "file:///android_asset/external/"+o.getString("URL"));
							}
							startActivity(it);
						}
						
						/*
						 * 动作事件：在APP的webview中调用外部网络地址（执法时） AIS-000045
						 */
						if (actHeader.equals("AIS-000045")) {
							// Opens the given URL as-is in a new instance of this activity.
							Intent it = new Intent(Act_Web.this,Act_Web.class);
							it.putExtra("title", o.getString("TITLE"));
							it.putExtra("url", o.getString("URL"));
							startActivity(it);
						}

					}
				} catch (JSONException e) {
					// Any exception in a branch is only logged, so the page receives no
					// __appCallback for that call.
					e.printStackTrace();
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Names the PNG "SHD_" plus the MD5 of the current milliseconds on the external storage root.
	 * It writes the bitmap, starts runnableSign and returns the path, which the dialog callback
	 * stores in signPath.
	 */
	private String createFile() {
		ByteArrayOutputStream baos = null;
		try {
			String save_dir = Environment
					.getExternalStorageDirectory() + File.separator;
			
			_path = save_dir +"SHD_"+ MD5.GetMD5Code(Long.toString(System.currentTimeMillis()))+".png";
			System.out.println(">>sign: "+_path);
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			mSignBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			
			byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null) {
				new FileOutputStream(new File(_path))
						.write(photoBytes);
			}
			
			// 上传签名
			new Thread(runnableSign).start();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return _path;
	}
	
	/**
	 * Only prompts when the print package is missing; "安装" hands off to App.installPrinter and
	 * "取消" just closes the prompt.
	 */
	private void initPrinter() {
		if (!App.appIsInstalled(getApplicationContext(), "com.dynamixsoftware.printershare.amazon")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Act_Web.this);
			builder.setTitle("安装提示");
			builder.setMessage("必须安装打印控件");
			builder.setPositiveButton("安装",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							App.installPrinter(Act_Web.this);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}

	private Handler mHandler;
	/**
	 * Run by the delayed post from AIS-000030 to shut the whole app down through AppManager.
	 */
	private Runnable onExitTimeRunnable = new Runnable() {
		@Override
		public void run() {
			AppManager.getAppManager().AppExit(Act_Web.this.getApplication());
		}
	};

	/**
	 * Downloads RESOURCEURL to a fixed file name, so each download overwrites the previous one. It
	 * then posts AIS-100001 on success or AIS-910001 on failure to handler.
	 */
	Runnable runnabledown = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			HttpUtil _httpUtil = new HttpUtil();

			String urlStr = _storageTemp.get("RESOURCEURL");
			String newFilename = "ceshi.pdf";
			urlPath = newFilename;
			newFilename = Environment.getExternalStorageDirectory()
					+ "/sd_temp/cert_printer/" + newFilename;
			System.out.println(newFilename);
			
			/* 保证目录的存在 */
			File destDir = new File(Environment.getExternalStorageDirectory()
					+ "/sd_temp/cert_printer/");
			// mkdirs creates the whole sd_temp/cert_printer chain if any part is missing.
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			// 去除对象里的 key
			_storageTemp.remove("RESOURCEURL");

			Boolean flag = _httpUtil.downloadMethod(urlStr, newFilename);
			if (flag) {
				data.putString("value", "AIS-100001");
			} else {
				data.putString("value", "AIS-910001");
			}

			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Shared by the download and remote-call threads and told apart only by the value. The two
	 * download codes produce a SYNC_NO reply, and anything else is parsed as server JSON and
	 * passed to the page as an object literal.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			_rmiRST = val;
			Log.i("mylog", "请求结果为-->" + val);
			System.out.println(val);

			Map<String, String> m = new HashMap<String, String>();
			try {
				if (val.equals("AIS-100001")) {
					m.put("AIS-RST", val);
					// 同一请求唯一标识
					m.put("SYNC_NO", _rmiNONCEID);
					m.put("LOCALPATH", urlPath);
					m.put("AIS-STATUS", "AIS-000000");
					// 返回页面
					mWebView.loadUrl("javascript:__appCallback('"
							+ JSON.toJSONString(m) + "')");
				} else if (val.equals("AIS-910001")) {
					m.put("AIS-RST", val);
					m.put("SYNC_NO", _rmiNONCEID);
					mWebView.loadUrl("javascript:__appCallback('"
							+ JSON.toJSONString(m) + "')");
				} else {
					JSONObject jsonObject = JSONObject.parseObject(_rmiRST);
					// A response that parses to null sends nothing. A null value fails at equals
					// and ends in the outer catch without a reply.
					if (jsonObject != null) {
						try {
							mWebView.loadUrl("javascript:__appCallback("
									+ JSON.toJSON(jsonObject) + ")");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Parses _rmiData as an array and adds identity, location and version fields to the first
	 * element only, then posts the whole array. From [{"a":1},{"b":2}] only {"a":1} gains the __
	 * fields.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();

			String url = _serviceURL;
			JSONArray jsonArray = JSONArray.parseArray(_rmiData);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			jsonObject.put("__UID", Constant.userName);
			jsonObject.put("__TOKEN", sp.getString("tokens", ""));
			jsonObject.put("__GPS_X", App.GPS_X);
			jsonObject.put("__GPS_Y", App.GPS_Y);
			jsonObject.put("__IMEI", App.IMEI);
			jsonObject.put("__VER", "APP.1.01");

			System.out.println("===>>>>" + _rmiData);

			HttpUtil _httpUtil = new HttpUtil();
			// The token goes both inside the payload and as a separate argument to postMethod.
			String value = _httpUtil.postMethod(url, JSONArray.toJSONString(jsonArray),jsonObject.getString("__TOKEN"));
			data.putString("value", value);

			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Runs on the main thread after the upload: it closes the signature dialog and returns the
	 * public URL, or "" when the upload did not answer "OK".
	 */
	Handler handlerSign = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			msg.getData();
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			Log.i("mylog", "请求结果为-->" + data.getString("url"));

			writeTabletDialog.dismiss();
			
			Map<String, String> m = new HashMap<String, String>();
			m.put("_NONCE_ID", _rmiNONCEID);
			m.put("_CALLBACK_DATA", data.getString("url"));
			mWebView.loadUrl("javascript:__appCallback('"+ JSON.toJSONString(m) + "')");
			
		}
	};
	
	Runnable runnableSign = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();

			// Uses _path, so createFile must have written the file before this thread starts, as
			// it does.
			File attachFile = new File(_path);
			String value = new HttpUtil().postFileMethod(attachFile,Constant.API_HOST_FUL_URL,sp.getString("tokens", ""));
			// With file "SHD_x.png" this gives App.__app_server_uri +
			// "/upLoadTMP/FUL/SIGN/SHD_x.png", and the page only receives it when the response is
			// "OK".
			String url = App.__app_server_uri+"/upLoadTMP/FUL/SIGN/"+attachFile.getName();
			
			data.putString("value", value);
			data.putString("url", "OK".equals(value) ? url : "");

			msg.setData(data);
			handlerSign.sendMessage(msg);
		}
	};
}
