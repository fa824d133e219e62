/*
 * Holds process-wide state in static fields that the rest of the app reads: settings from the
 * bundled config.properties, four DbUtils databases, device ids and the last known position.
 * onCreate fills these in a fixed order: version, config, databases, the dictionary imports that
 * need those databases, then device ids and location. get, showToast and getPackageInfo rely on
 * the instance stored in onCreate, so they work only after the application object has been
 * created.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.function.ActivityPrinte;
import com.zaltefen.ydzf.henan.jysb.model.City;
import com.zaltefen.ydzf.henan.jysb.model.DW;
import com.zaltefen.ydzf.henan.jysb.model.NaviEntity;
import com.zaltefen.ydzf.henan.jysb.model.Version;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 应用程序：启动时读取配置文件 assets/config.properties（服务器地址、应用名称、地区名称）
 */
public class App extends Application {

	private static final String TAG = "jysb";

	private static App instance;

	public static String __app_name = "";
	public static String __app_region_name = "";
	/** 服务器地址，须在 Constant 载入之前设置 */
	public static String __app_server_uri = "";
	public static String __app_bidg_uri = "";
	public static String __platform = "adv";
	/** XMPP 服务器 */
	public static String __app_xmpp_host = "";
	public static int __app_xmpp_port = 5222;
	/** 外部配置：__APP_REGION_NAME 地区名称 */
	public static Map<String, String> __app_external_configure = new HashMap<String, String>();

	/** 配置库 */
	public static DbUtils db_cfg;
	/** 证明库 */
	public static DbUtils db_dj;
	/** 动物种类库 */
	public static DbUtils db_sp;
	/** 地区库 */
	public static DbUtils db_city;

	public static List<NaviEntity> navis;
	/** 服务器上的最新版本，未检查时为本版本 */
	public static Version mVersion;

	public static String GPS_X = "";
	public static String GPS_Y = "";
	public static String GPS_ADDR = "";
	public static String IMEI = "";
	public static String IMSI = "";

	/**
	 * Shared by all callers through the static set, get and remove methods; setting an existing
	 * key again overwrites its value.
	 */
	private static Map<String, String> tempStoreMap = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so any static helper called during the later steps already sees the instance.
		instance = this;
		mVersion = new Version();
		loadConfig();
		db_cfg = DbUtils.create(this, "cfg.db");
		db_dj = DbUtils.create(this, "dj.db");
		db_sp = DbUtils.create(this, "sp.db");
		db_city = DbUtils.create(this, "city.db");
		// Needs db_city and db_sp, so it must run after the create calls.
		loadDict(db_city, City.class, "city.json");
		loadDict(db_sp, DW.class, "species.json");
		IMEI = getIMEI();
		IMSI = getIMSI();
		loadLocation();
	}

	private void loadConfig() {
		Properties p = new Properties();
		// If the file is missing or unreadable, the error is logged and the getProperty defaults
		// below apply; all of them are empty except the XMPP port, which defaults to 5222.
		try {
			InputStream in = getAssets().open("config.properties");
			p.load(new java.io.InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "读取配置失败", e);
		}
		__app_name = p.getProperty("app_name", "");
		__app_region_name = p.getProperty("region_name", "");
		__app_server_uri = p.getProperty("server_uri", "");
		// bidg_uri falls back to server_uri when the property is absent.
		__app_bidg_uri = p.getProperty("bidg_uri", __app_server_uri);
		__app_external_configure.put("__APP_REGION_NAME", __app_region_name);
		__app_xmpp_host = p.getProperty("xmpp_host", "");
		// A non-numeric xmpp_port throws NumberFormatException out of onCreate.
		__app_xmpp_port = Integer.parseInt(p.getProperty("xmpp_port", "5222"));
	}

	/**
	 * 首次启动时把随应用发布的字典（地区、动物种类）载入本地库
	 */
	private void loadDict(DbUtils db, Class<?> type, String file) {
		try {
			// Imports only into an empty table, so later starts keep what is stored; errors are
			// only logged, and if nothing was saved the next start tries again.
			if (db.findAll(type).isEmpty()) {
				InputStream in = getAssets().open(file);
				// Sizes the buffer from available() and expects it to cover the whole asset, which
				// readFully then fills.
				byte[] data = new byte[in.available()];
				new java.io.DataInputStream(in).readFully(data);
				in.close();
				for (Object row : JSON.parseArray(new String(data, "UTF-8"), type)) {
					db.saveOrUpdate(row);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "字典载入失败 " + file, e);
		}
	}

	/** 最近一次定位 */
	private void loadLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Uses the first enabled provider that has a cached fix and requests no new fix, so
			// GPS_X (longitude) and GPS_Y (latitude) stay empty when no provider has one.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					GPS_X = String.valueOf(l.getLongitude());
					GPS_Y = String.valueOf(l.getLatitude());
					return;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "无定位权限");
		}
	}

	public static App get() {
		return instance;
	}

	public String getIMEI() {
		try {
			String id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A null id and a missing permission both give an empty string, so IMEI and IMSI are
			// never null.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getIMSI() {
		try {
			String id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public boolean isNetworkConnected() {
		return AppStaticUtil.isNetwork(this);
	}

	/**
	 * 加载网络图片，加载中与失败时显示占位图
	 */
	public void loadImg(final String url, final ImageView iv, int loadingResId, final int failResId) {
		// The loading image shows at once; the download runs on a new thread, and the result goes
		// back through iv.post because views may change only on the UI thread.
		iv.setImageResource(loadingResId);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.w(TAG, "图片加载失败 " + url);
				}
				final Bitmap loaded = bitmap;
				iv.post(new Runnable() {
					public void run() {
						// A failed download or a stream that does not decode leaves loaded null,
						// so the fail image is shown.
						if (loaded != null) {
							iv.setImageBitmap(loaded);
						} else {
							iv.setImageResource(failResId);
						}
					}
				});
			}
		}.start();
	}

	public static PackageInfo getPackageInfo() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty PackageInfo rather than null.
			return new PackageInfo();
		}
	}

	/** MD5，32位小写 */
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte to two digits, so byte 0x0a gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 服务器返回的异常转为提示
	 */
	public static String doException(String exception) {
		// Blank server text gives a generic message; any other text is shown after a failure
		// prefix.
		return AppStaticUtil.isBlank(exception) ? "服务暂不可用" : "出证失败：" + exception;
	}

	public static void showLog(String msg) {
		Log.i(TAG, msg);
	}

	public static void showToast(final String msg) {
		// Posting to the main looper lets callers on any thread show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean createDir(String path) {
		// Returns false when the directory already exists as well as when creation fails.
		return new File(path).mkdirs();
	}

	public static boolean appIsInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装打印控件（PrinterShare）
	 */
	public static void installPrinter(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = ActivityPrinte.getAssetFileToCacheDir(activity, ActivityPrinte.PRINTER_FILE_NAME);
		// With no file to install, the method shows a toast and stops.
		if (file == null) {
			showToast("安装失败");
			return;
		}
		// The APK is shared through the FileProvider authority packageName.fileprovider, and the
		// read grant lets the installer open that content URI.
		intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}

	public static HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}

	public static boolean setTempStoreMapValue(String key, String value) {
		tempStoreMap.put(key, value);
		return true;
	}

	public static String getTempStoreMapValue(String key) {
		return tempStoreMap.get(key);
	}

	public static String removeTempStoreMapValue(String key) {
		return tempStoreMap.remove(key);
	}
}
