/*
 * Hosts an HTML form from the app's assets in a WebView and lets the page's JavaScript call back
 * into the activity, as a base for concrete certificate screens. onCreate loads the saved login
 * fields from shared preferences, sets the layout and calls the subclass's initView. Only after
 * that does it build map m of fixed, signed and timestamped fields, which subclasses merge into
 * each submission. baseInitView configures the WebView, exposes the activity to scripts under a
 * caller-chosen name and ties the loading dialog to page start and finish. Back presses step
 * through WebView history before leaving, and toPrinter hands a JSON entity and a PDF URL to the
 * print preview screen.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.PrintPreviewActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.utils.AppManager;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.SyncAuthSign;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseFormActivity extends BaseActivity {

    /**
     * Assigned only in baseInitView, but onBackPressed and onDestroy dereference it, so every
     * initView implementation must call baseInitView.
     */
    WebView mWebView;

    SwipeRefreshLayout swipe;
    WebSettings mWebSettings;
    TextView backTextTag;
    public String formFile = "file:///android_asset/index.html";

    /**
     * Built once in onCreate, so the signature, timestamp, sync number and dates stay as first
     * computed for the life of the activity unless a subclass overwrites a key.
     */
    Map<String, String> m;// 票证对象map

    /**
     * Empty until onCreate copies the saved "username", "password" and "realname" preferences; a
     * missing preference leaves the empty default.
     */
    String USERNAME = "", PASSWORD = "", REALNAME = "";
    // 地区id
    String AREAID = "2c9081851baf7c52011bafce9a810071";
    // 终端类型
    String TERMINALTYPE = "13300001";
    // 手机IMEI串号
    String IMEI = App.get().getIMEI();
    /**
     * Like IMEI, this is read in a field initializer, so it is taken when the activity object is
     * constructed, before onCreate runs.
     */
    String IMSI = App.get().getIMSI();
    // 同步版本号
    String SYNC_VER = "APP.1.01";
    // 签名版本号
    String SIGN_VER = "1.0";

    // 地区
    final int REQ_CODE_AREA = 111;

    // 产品
    final int REQ_CODE_CP = 112;
    // 单位
    final int REQ_CODE_DW = 113;

    /**
     * Subclasses pass this request code to toPrinter for the print preview; it differs from the
     * area, product and unit codes, so results can be told apart.
     */
    final int REQ_CODE_PREVIEW = 121;

    /**
     * Java initializes fields in textual order, so this must stay above the pdfUrl_* fields; if it
     * were moved below them, they would be built from null and start with "null".
     */
    private String pdfUrl = Constant.API_HOST + "/developers/certPDFDownLoad";

    /**
     * Each print URL names a template page and a certNum of 1 or 2, and ends with "id=" carrying
     * no value in the string itself.
     */
    public String pdfUrl_dwa = pdfUrl
            + "/printshowdwaPdf.html?templateName=_AIS_S_SD_DWA_TD&certNum=1&id=";

    public String pdfUrl_dwa2 = pdfUrl
            + "/printshowdwaPdf.html?templateName=_AIS_S_SD_DWA_TD&certNum=2&id=";

    public String pdfUrl_dwb = pdfUrl
            + "/printshowdwbPdf.html?templateName=_AIS_S_SD_DWB_TD&certNum=1&id=";

    public String pdfUrl_cpa = pdfUrl
            + "/printshowcpaPdf.html?templateName=_AIS_S_SD_CPA_TD&certNum=1&id=";

    public String pdfUrl_cpa2 = pdfUrl
            + "/printshowcpaPdf.html?templateName=_AIS_S_SD_CPA_TD&certNum=2&id=";

    public String pdfUrl_cpb = pdfUrl
            + "/printshowcpbPdf.html?templateName=_AIS_S_SD_CPB_TD&certNum=1&id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        SharedPreferences sp = getSharedPreferences(Constant.spName, MODE_PRIVATE);
        USERNAME = sp.getString("username", "");
        PASSWORD = sp.getString("password", "");
        REALNAME = sp.getString("realname", "");
        setContentView(R.layout.activity_web);
        // initView runs before m exists, so implementations must not read m; the views it looks up
        // already exist because setContentView came first.
        initView();
        m = new HashMap<String, String>();
        m.put("AREA", AREAID);
        m.put("USERNAME", USERNAME);
        m.put("TERMINALTYPE", TERMINALTYPE);
        m.put("SIGN_CODE", m.get("USERNAME"));
        // The timestamp is fourteen digits from year down to second. The same string goes to
        // SyncAuthSign.authSign with the user name and the upper-cased password, so SIGN_AUTHCODE
        // always pairs with SIGN_TIMESTAMP.
        m.put("SIGN_TIMESTAMP", date2Str("yyyyMMddHHmmss"));// 签名时间戳
        // 签名字段SIGN_AUTHCODE
        m.put("SIGN_AUTHCODE", SyncAuthSign.authSign(m.get("USERNAME"),
                PASSWORD.toUpperCase(Locale.US), m.get("SIGN_TIMESTAMP")));
        // A random UUID has 36 characters including four dashes; removing them leaves 32 hex
        // digits as SYNC_NO.
        m.put("SYNC_NO", UUID.randomUUID().toString().replace("-", ""));
        m.put("SYNC_STATUS", "200001");
        m.put("CERT_SIGN_NET", "01");
        // Each date field calls date2Str separately, so INPUTDATE, SIGNDATE and MODIFYDATE can
        // differ by a second if the clock ticks between calls.
        m.put("INPUTDATE", date2Str("yyyy-MM-dd HH:mm:ss"));
        m.put("SIGNDATE", date2Str("yyyy-MM-dd HH:mm:ss"));
        m.put("MODIFYDATE", date2Str("yyyy-MM-dd HH:mm:ss"));
        m.put("LOCAL_TYPE", "");
        m.put("DELETED", "0");
        m.put("PRINTCOPIES", "1");
        m.put("PRINTSTATUS", "0");
        m.put("ISCHANGECARD", "0");
        m.put("KINDCODE", "1");
        m.put("KINDSUMMARY", "1");
        m.put("VET_SIGN", REALNAME);
        m.put("SIGN_ISVCODE", "");
        m.put("SIGN_VER", SIGN_VER);
        m.put("SIGN_HPN", IMEI);
        m.put("SYNC_VER", SYNC_VER);
        m.put("SGOVERNSIGN", sp.getString("workunit", ""));
        m.put("IMEI", IMEI);
        // The GPS values are copied once at creation; later position updates do not reach m.
        m.put("GPS_X", App.GPS_X);
        m.put("GPS_Y", App.GPS_Y);
    }

    /**
     * Subclasses call this from initView with their asset URL and the JavaScript name their page
     * uses, for example "cpa".
     */
    public void baseInitView(String formFilePath, String interFaceName) {
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setDrawingCacheEnabled(true);
        mWebSettings = mWebView.getSettings();
        // With LOAD_NO_CACHE, each load goes to the source instead of the WebView cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);

        mWebView.setHapticFeedbackEnabled(false);
        mWebView.loadUrl(formFilePath);
        // Scripts in the page reach this activity's @JavascriptInterface methods through the
        // object named interFaceName; those calls arrive on a WebView background thread, not the
        // UI thread.
        mWebView.addJavascriptInterface(this, interFaceName);
        mWebView.setWebViewClient(new client());

        backTextTag = (TextView) findViewById(R.id.backTextTag);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);

        // All four spinner colors are transparent, so the pull gesture shows no visible indicator.
        swipe.setColorScheme(R.color.transparent, R.color.transparent,
                R.color.transparent, R.color.transparent);
        // Pulling never reloads the page: refreshing is cleared at once, and 6000 ms later
        // backTextTag is hidden.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(false);

                // The Handler is created inside onRefresh on the UI thread, so the delayed
                // Runnable also runs there, where touching views is allowed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backTextTag.setVisibility(View.GONE);
                        swipe.setRefreshing(false);
                    }
                }, 6000);
            }
        });
    }

    /**
     * Called from onCreate after setContentView; implementations must call baseInitView and must
     * not rely on m, which is not built yet.
     */
    public abstract void initView();

    @Override
    public void back(View v) {
        onBackPressed();

    }

    @Override
    public void close(View v) {
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        // Pages navigated inside the WebView are unwound first; the activity closes only when the
        // WebView has no history left.
        if (mWebView.canGoBack()) {
            System.out.println(">>>>>: " + mWebView.getUrl());
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the loading dialog when a page starts, and on finish dismisses it and clears any
     * refresh state.
     */
    class client extends WebViewClient {
        // 载入网页
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showDialog();
        }

        // 完成网页
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            disDialog();
            swipe.setRefreshing(false);
        }
    }

    /**
     * The page passes its form contents as a string; the subclasses shown read it as a JSON array
     * of name/value objects and repeat the annotation on their overrides.
     */
    @JavascriptInterface
    public abstract void submitForm(String data);

    /**
     * 进入打印预览页面(不需要设置请求代码)
     *
     * @param from
     *            来自哪一个文件的标记
     * @param entityJsonStr
     *            打印的json 表单
     * @param pdfUrl
     *            打印的文件路径
     */
    public void toPrinter(int from, String entityJsonStr, String pdfUrl) {
        // No result comes back from this variant, unlike the overload that takes a request code.
        Intent it = new Intent(getApplicationContext(), PrintPreviewActivity.class);
        it.putExtra("from", from);
        it.putExtra("jsonObj", entityJsonStr);
        it.putExtra("pdfUrl", pdfUrl);
        startActivity(it);
    }

    /**
     * 进入打印预览页面
     *
     * @param from
     *            来自哪一个文件的标记
     * @param entityJsonStr
     *            打印的json 表单
     * @param pdfUrl
     *            打印的文件路径
     */
    public void toPrinter(int from, String entityJsonStr, String pdfUrl,
                          int requestCode) {
        // Puts the same extras as the three-argument form, but the outcome returns to
        // onActivityResult under requestCode; CPA and CPB pass REQ_CODE_PREVIEW.
        Intent it = new Intent(getApplicationContext(), PrintPreviewActivity.class);
        it.putExtra("from", from);
        it.putExtra("jsonObj", entityJsonStr);
        it.putExtra("pdfUrl", pdfUrl);
        startActivityForResult(it, requestCode);
    }

    /**
     * 日期格式化
     *
     */
    private String date2Str(String style) {
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // threads; the default locale decides how the fields are rendered.
        SimpleDateFormat formatter = new SimpleDateFormat(style, Locale.getDefault());
        return formatter.format(new Date());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before being destroyed; this step needs both
        // swipe and mWebView, which baseInitView sets.
        swipe.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }
}
