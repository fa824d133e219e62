/*
 * Builds the home screen: a user-info header with an avatar, and a WebView that loads a local
 * portal page and calls back into native code through a JavaScript bridge named "UIView". Tapping
 * the avatar runs a chain of steps: a camera-or-gallery dialog, a 320x320 crop, then an upload on
 * a worker thread that downloads the stored image again and hands it to the main thread through
 * handler. The bitmap field is shared: worker threads write it, and the main thread reads it after
 * a message arrives. A one-off tips request is sent with the Handler hd, and handleMessage turns
 * its reply into a banner. Bridge requests carry a _NONCE_ID that each reply echoes back through
 * javascript:__appCallback.
 */
package com.zaltefen.ydzf.henan.jysb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.device.DeviceUuidFactory;
import com.zaltefen.ydzf.henan.jysb.function.Act_Chuzheng;
import com.zaltefen.ydzf.henan.jysb.function.Act_Insp_Portal;
import com.zaltefen.ydzf.henan.jysb.function.Act_Offline_Check;
import com.zaltefen.ydzf.henan.jysb.function.Act_Printer_Setting;
import com.zaltefen.ydzf.henan.jysb.function.Act_Web;
import com.zaltefen.ydzf.henan.jysb.function.ActivityBangZhu;
import com.zaltefen.ydzf.henan.jysb.function.ActivityJYSB;
import com.zaltefen.ydzf.henan.jysb.function.ActivityJiGou;
import com.zaltefen.ydzf.henan.jysb.function.ActivityJianDu;
import com.zaltefen.ydzf.henan.jysb.function.ActivityPeiXun;
import com.zaltefen.ydzf.henan.jysb.function.ActivityZMCX;
import com.zaltefen.ydzf.henan.jysb.function.ActivityZMTJ;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.FileUtil;
import com.zaltefen.ydzf.henan.jysb.utils.HttpUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Toolkit;
import com.zaltefen.ydzf.henan.jysb.xmpp.XMPPConnectionUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements three callbacks: item clicks resolved against App.navis, view clicks (only the avatar
 * reacts), and Handler.Callback so that hd routes its messages to handleMessage below.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, Handler.Callback {
    View v;
    TextView loginName, realName, level, unit, title_z;
    ImageView userHead;
    WebView mWebView;
    Bitmap bmp = null;

    private String _rmiNONCEID, _rmiData, _rmiRST;
    private JSONObject o;
    private JSONArray jsonArray;
    /**
     * Maps action keys to activity classes for onItemClick and the AIS-000044 "function" branch.
     * It is rebuilt on every initView, and "dxtx" deliberately maps to null.
     */
    Map<String, Class<?>> acts;
    private String _serviceURL;

    /**
     * Camera capture and gallery pick both use RECODE_PHOTO, so onActivityResult sends either
     * result into the same crop step.
     */
    final int RECODE_PHOTO = 12;// 拍照
    final int RECODE_CROP = 13;// 裁切

    Dialog dialog;
    /**
     * fileUri is first the camera's target file, and after a gallery pick it becomes the picked
     * URI. fileCropUri is where the crop writes, and onActivityResult reads it back once
     * RECODE_CROP returns.
     */
    protected Uri fileUri, fileCropUri;
    int i = 0;

    /**
     * Written by the worker threads in runnable and runnableLoadUHD and read on the main thread.
     * It also lets initView reuse an image already loaded by this fragment instance instead of
     * downloading it again.
     */
    Bitmap bitmap;

    TextView tips;
    Handler hd;

    AlertDialog.Builder builder;
    /**
     * Set in onActivityResult before the upload thread starts, because runnable reads it from that
     * thread.
     */
    String cropImgPath;

    static boolean startTimer = false;

    /**
     * The no-argument Handler binds to the thread that creates the fragment, the main thread. The
     * message's "value" is only logged; the image itself comes from the shared bitmap field, so
     * each sender must assign bitmap before sending. A null bitmap clears the ImageView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            String val = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + val);
            userHead.setImageBitmap(bitmap); // 设置Bitmap
        }
    };

    /**
     * Blocking network work, so it runs on its own thread. It posts the cropped file with the
     * stored token, then fetches the avatar by the same path runnableLoadUHD uses, so the view
     * shows whatever the server now holds.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            Log.i("mylog", "图像定位-->" + cropImgPath);
            new HttpUtil().postFileMethod(new File(cropImgPath),
                    Constant.API_HOST_FUL_URL, sp.getString("tokens", ""));
            // Same URL as in runnableLoadUHD: server root, "/upLoadTMP/FUL/UHD_", the MD5 of
            // Constant.userName, then ".jpg". The two must stay identical, or the upload and the
            // display would point to different files.
            String url = App.__app_server_uri + "/upLoadTMP/FUL/UHD_"
                    + Toolkit.md5(Constant.userName) + ".jpg";
            bitmap = getHttpBitmap(url);
            data.putString("value", "OK");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the inflater does not apply the layout's root layout params against
        // container. The view is kept in v because initView looks up every child through it.
        v = inflater.inflate(R.layout.frag_home, null, false);
        return v;
    }

    /**
     * Static, so it survives fragment re-creation within the process. initView starts the XMPP
     * login thread only while it is still 0, so at most once per process.
     */
    static int invokeCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView needs both the inflated v and a non-null getActivity(), and both are in place
        // by this callback.
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Loads the avatar on first display. getHttpBitmap returns null on any network or decode
     * failure, and in that case a second request fetches UHD_NOHEAD.png. The message is sent even
     * if both fail, leaving the ImageView empty.
     */
    Runnable runnableLoadUHD = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            String url = App.__app_server_uri + "/upLoadTMP/FUL/UHD_"
                    + Toolkit.md5(Constant.userName) + ".jpg";
            bitmap = getHttpBitmap(url);
            if (bitmap == null) {
                url = App.__app_server_uri + "/upLoadTMP/FUL/UHD_NOHEAD.png";
                bitmap = getHttpBitmap(url);
            }
            data.putString("value", "OK");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    public void initView() {
        // Cleared on each initView; onItemClick indexes into this list by position.
        App.navis = new ArrayList<>();
        // On the "pub" platform the user panel is hidden. The avatar click listener and the avatar
        // download below are skipped too.
        if ("pub".equals(App.__platform)) {
            RelativeLayout layerUser = (RelativeLayout) v
                    .findViewById(R.id.userinfoView);
            layerUser.setVisibility(View.GONE);
        }
        // A missing "paras" preference yields "", which org.json rejects with an exception. The
        // catch then leaves navis empty.
        try {
            org.json.JSONObject paras = new org.json.JSONObject(sp.getString(
                    "paras", ""));
            org.json.JSONArray jsonArray = paras.getJSONArray("buttons");
        } catch (Exception e1) {
            App.navis = new ArrayList<>();
        }

        acts = new HashMap<String, Class<?>>();
        acts.put("pxxc", ActivityPeiXun.class);
        acts.put("jysb", ActivityJYSB.class);
        acts.put("jyjl", Act_Insp_Portal.class);
        acts.put("jycz", Act_Chuzheng.class);
        acts.put("PRINT_SET", Act_Printer_Setting.class);
        acts.put("zmcx", ActivityZMCX.class);
        acts.put("dxtx", null);
        acts.put("help", ActivityBangZhu.class);
        acts.put("jdjc", ActivityJianDu.class);
        acts.put("jgry", ActivityJiGou.class);
        acts.put("zmtj", ActivityZMTJ.class);
        acts.put("lxjy", Act_Offline_Check.class);

        title_z = (TextView) v.findViewById(R.id.title_z);
        title_z.setText(App.__app_name);
        userHead = (ImageView) v.findViewById(R.id.userHead);
        loginName = (TextView) v.findViewById(R.id.userName);
        realName = (TextView) v.findViewById(R.id.realName);
        level = (TextView) v.findViewById(R.id.userLevel);
        unit = (TextView) v.findViewById(R.id.userUnit);
        title_z = (TextView) v.findViewById(R.id.title_z);
        loginName.setText("用户账号：" + Constant.userName);
        realName.setText("真实姓名：" + sp.getString("realname", ""));
        level.setText("用户级别：" + sp.getString("levelname", ""));
        unit.setText("工作单位：" + sp.getString("workunit", ""));
        tips = (TextView) v.findViewById(R.id.tipsView);
        // Avatar handling is skipped on "pub". Otherwise a bitmap left from an earlier load is
        // reused, and only a null bitmap triggers a new download thread.
        if (!"pub".equals(App.__platform)) {
            userHead.setOnClickListener(this);
            if (bitmap != null) {
                userHead.setImageBitmap(bitmap);
            } else {
                new Thread(runnableLoadUHD).start();
            }
        }

        // The screen metrics here are only printed to standard output; AIS-000021 reads them again
        // on its own.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
        System.out.println(width + "px * " + height + "px " + densityDpi + "dpi");

        // Must be assigned before timer() runs, because the tips request thread receives hd as the
        // target for its reply.
        hd = new Handler(this);

        mWebView = (WebView) v.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new client());
        mWebView.setWebChromeClient(new chromeClient());
        // Exposes this fragment to page scripts as UIView. On current Android only the
        // @JavascriptInterface methods, openEmbedWindow and __contextFrameEnv, are callable from
        // the page.
        mWebView.addJavascriptInterface(this, "UIView");
        mWebView.loadUrl("file:///android_asset/external/portal/view/home_portal.html");
        // Despite its name, each call makes exactly one tips request.
        timer();

        // Credentials come from preferences, and login runs off the main thread. The catch only
        // covers creating and starting the thread; failures inside run() are not caught here.
        if (invokeCount == 0) {
            System.out.println("............>>>>>>启动XMPP服务");
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String __username_xmpp = sp.getString("__username_xmpp", "");
                        String __userpwd_xmpp = sp.getString("__userpwd_xmpp", "");
                        XMPPConnectionUtil.getInstance().login(__username_xmpp, __userpwd_xmpp);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        invokeCount++;
    }

    /**
     * Builds API_TIPS?tokens=<token>&version=<version>. The token is URL-encoded, so "a b" becomes
     * "a+b", and the version falls back to "APP.1.01". The reply is delivered through hd. UTF-8 is
     * always supported, so the catch is only there to satisfy the compiler.
     */
    private void timer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                i = i + 1;
                try {
                    API
                            .get()
                            .sendGet(
                                    Constant.API_TIPS
                                            + "?tokens="
                                            + URLEncoder.encode(
                                            sp.getString("tokens", ""),
                                            "utf-8")
                                            + "&version="
                                            + sp.getString("version",
                                            "APP.1.01"), hd);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    class chromeClient extends WebChromeClient {

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    class client extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // URLs starting with the custom action:command prefix are only logged at page start;
            // no command is executed.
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
            // showToast shows the raw error code. The local 404 page then replaces the failed
            // page, so the failing URL is not retried.
            showToast("--" + errorCode);

            view.loadUrl("file:///android_asset/404.html");

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println(">>>>>" + url);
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

    /**
     * The parameter v shadows the field v. History is cleared only when there is somewhere to go
     * back to.
     */
    public void close(View v) {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.clearHistory();
        }
    }

    /**
     * 打开浮窗
     */
    @JavascriptInterface
    public void openEmbedWindow(String data) {
        try {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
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
     * 运行上下文环境的方法
     */
    @JavascriptInterface
    public void __contextFrameEnv(String actHeader, String data) {
        try {
            final JSONObject o = JSON.parseObject(data);
            System.out.println("--actHeader--" + actHeader);
            System.out.println("--data--" + data);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (o != null) {
                            if (actHeader.equals("AIS-000044")) {
                                // 打开URL
                                if (o.getString("TYPE").equals("url")) {
                                    Intent it = new Intent(getActivity(),
                                            Act_Web.class);
                                    it.putExtra("title", o.getString("TITLE"));
                                    if (o.getString("URL").startsWith(
                                            "file:///android_asset/external/")) {
                                        it.putExtra("url", o.getString("URL"));
                                    } else {
                                        it.putExtra("url", "file:///android_asset/external/"
                                                + o.getString("URL"));
                                    }
                                    startActivity(it);
                                } else if (o.getString("TYPE").equals(
                                        "function")) {
                                    JSONObject funcationNode = JSON.parseObject(o.getString("FUNCTION"));
                                    Intent it = new Intent(getActivity(),
                                            acts.get(funcationNode
                                                    .getString("action")));
                                    it.putExtra("title", o.getString("TITLE"));
                                    startActivity(it);
                                }
                            } else if (actHeader.equals("AIS-000045")) {
                                // 打开URL.
                                Intent it = new Intent(getActivity(),
                                        Act_Web.class);
                                it.putExtra("title", o.getString("TITLE"));
                                it.putExtra("url", o.getString("URL"));
                                startActivity(it);
                            } else if (actHeader
                                    .equals("AIS-000033")) {
                                System.out.println(">>>>sp>>>>: "
                                        + sp.getString("paras", ""));
                                org.json.JSONObject paras = new org.json.JSONObject(
                                        sp.getString("paras", ""));
                                org.json.JSONArray jsonArray = paras
                                        .getJSONArray("buttons");
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("_NONCE_ID", o.getString("_NONCE_ID"));
                                m.put("AIS-RST", sp.getString("paras", ""));
                                m.put("RESULT", "0");
                                mWebView.loadUrl("javascript:__appCallback('"
                                        + JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");
                            }

                            // 登录设备IMEI、IMSI、MAC、DEVICE
                            if (actHeader
                                    .equals("AIS-000001")) {
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("_NONCE_ID", o.getString("_NONCE_ID"));
                                m.put("IMEI", App.IMEI);
                                m.put("IMSI", App.IMSI);
                                m.put("MAC", "");
                                m.put("DEVICEID", new DeviceUuidFactory(
                                        getActivity()).getDeviceUuid()
                                        .toString());
                                mWebView.loadUrl("javascript:__appCallback('"
                                        + JSON.toJSONString(
                                        m,
                                        SerializerFeature.WriteMapNullValue,
                                        SerializerFeature.WriteNullStringAsEmpty)
                                        + "')");
                            }

                            // 存储临时数据（使用Map存储，键值对）
                            if (actHeader
                                    .equals("AIS-000011")) {
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("_NONCE_ID", o.getString("_NONCE_ID"));
                                if (App.setTempStoreMapValue(
                                        o.getString("KEY"),
                                        o.getString("VALUE"))) {
                                    m.put("AIS-RST", "0");
                                } else {
                                    m.put("AIS-RST", "1");
                                }
                                mWebView.loadUrl("javascript:__appCallback('"
                                        + JSON.toJSONString(m) + "')");
                            }

                            // 执行读取临时数据（使用Map取值）
                            if (actHeader
                                    .equals("AIS-000012")) {
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("_NONCE_ID", o.getString("_NONCE_ID"));
                                m.put("AIS-RST",
                                        App.getTempStoreMapValue(o
                                                .getString("KEY")));
                                mWebView.loadUrl("javascript:__appCallback('"
                                        + JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");
                            }

                            // 获取用户数据上下文（UID、REALNAME、WORKUNIT、LEVELNAME、AREA）
                            if (actHeader
                                    .equals("AIS-000014")) {
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("_NONCE_ID", o.getString("_NONCE_ID"));
                                m.put("UID", Constant.userName);
                                m.put("REALNAME",
                                        sp.getString("realname", ""));
                                m.put("WORKUNIT",
                                        sp.getString("workunit", ""));
                                m.put("LEVELNAME",
                                        sp.getString("levelname", ""));
                                m.put("AREA",
                                        sp.getString("AREA1", "") + ","
                                                + sp.getString("AREA2", "")
                                                + "," + sp.getString("AREA3", "")
                                                + "," + sp.getString("AREA4", ""));
                                mWebView.loadUrl("javascript:__appCallback('"
                                        + JSON.toJSONString(m) + "')");
                            }

                            // 获取设备硬件数据指标
                            if (actHeader
                                    .equals("AIS-000021")) {
                                DisplayMetrics dm = new DisplayMetrics();
                                getActivity().getWindowManager()
                                        .getDefaultDisplay()
                                        .getMetrics(dm);
                                int screenWidth = dm.widthPixels;
                                int screenHeight = dm.heightPixels;
                                Map<String, String> resultMap = new HashMap<String, String>();
                                resultMap.put("screenWidth",
                                        screenWidth + "px");
                                resultMap.put("screenHeight",
                                        screenHeight + "px");
                                Map<String, Object> m = new HashMap<String, Object>();
                                m.put("_NONCE_ID", o.getString("_NONCE_ID"));
                                m.put("AIS-RST", resultMap);
                                m.put("AIS-STATUS", "AIS-000000");
                                mWebView.loadUrl("javascript:__appCallback('"
                                        + JSON.toJSONString(m) + "')");
                            }

                            // 删除临时存储的数据
                            if (actHeader
                                    .equals("AIS-000029")) {
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("_NONCE_ID", o.getString("_NONCE_ID"));
                                m.put("AIS-RST", App.removeTempStoreMapValue(o
                                        .getString("KEY")));
                                mWebView.loadUrl("javascript:__appCallback('"
                                        + JSON.toJSONString(m).replace("\\", "\\\\").replace("'", "\\'") + "')");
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

    /**
     * For type "function", the activity is taken from acts by action; "dxtx" shows a toast first
     * because its acts entry is null. Any other type opens Act_Web with the token and version
     * appended, using "&" when the URL already has a query. For example, "page.html?x=1" becomes
     * "page.html?x=1&tokens=…&version=APP.1.01", while "page.html" gets "?tokens=".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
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
                                    + URLEncoder.encode(
                                    sp.getString("tokens", ""), "utf-8")
                                    + "&version="
                                    + sp.getString("version", "APP.1.01"));
                } else {
                    it.putExtra("url",
                            App.navis.get(position).url
                                    + "?tokens="
                                    + URLEncoder.encode(
                                    sp.getString("tokens", ""), "utf-8")
                                    + "&version="
                                    + sp.getString("version", "APP.1.01"));
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                it.putExtra("url", "");
            }
            startActivity(it);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == userHead) {
            showPicDialog();
        }
    }

    /**
     * 获取IP地址
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 显示选择对话框
    public void showPicDialog() {
        builder = new AlertDialog.Builder(getActivity());
        dialog = builder
                .setItems(new String[]{"拍照", "图库"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                getPic(which);
                            }
                        }).show();
    }

    // 摄像与截取图片
    public void getPic(int action) {
        if (action == 0) {
            fileUri = getOutputMediaFileUri();
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, RECODE_PHOTO);
        }
        if (action == 1) {
            Intent it = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(it, RECODE_PHOTO);
        }
    }

    // 裁切图片
    protected void cropImageUri(Uri inUri, Uri outUri, int outputX,
                                int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RECODE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    fileUri = data.getData();
                }
                fileCropUri = getOutputMediaFileUri();
                cropImageUri(fileUri, fileCropUri, 320, 320, RECODE_CROP);
            }
        } else if (requestCode == RECODE_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                String filePath = FileUtil.getPath(getActivity(), fileCropUri);
                System.out.println(filePath);
                cropImgPath = filePath;
                // bmp only serves as a check that the crop produced a readable image; runnable
                // uploads the file at cropImgPath, not this bitmap.
                bmp = BitmapFactory.decodeFile(filePath);
                if (bmp != null) {
                    // 图像上传
                    (new Thread(runnable)).start();
                }
            }
        }
    }

    /**
     * Builds a path under Pictures/MyCameraApp named "UHD_" plus the MD5 of the current date
     * string, plus ".jpg". Only the directory is created; the file is left to the camera or the
     * crop. Returns null when the directory neither exists nor can be created.
     */
    protected Uri getOutputMediaFileUri() {
        Uri uri = null;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyCameraApp");
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String timeStamp = Toolkit.md5(new Date().toString());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "UHD_" + timeStamp + ".jpg");
            uri = Uri.fromFile(mediaFile);
        } else {
            Log.d("MyCameraApp", "failed to create directory");

        }

        return uri;
    }

    /**
     * For what 1, obj must be a JSON string with "WARNING". A missing key or invalid JSON leaves
     * tipsStr empty, which hides the banner, while text shows it. Selecting the TextView lets it
     * scroll if its layout uses marquee. For what 0 the banner is hidden. Returning false lets the
     * Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {

        String tipsStr = "";
        if (msg.what == 1) {
            try {
                tipsStr = new org.json.JSONObject(msg.obj.toString())
                        .getString("WARNING");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tips.setVisibility(tipsStr.length() == 0 ? View.GONE : View.VISIBLE);
            tips.setText(tipsStr);
            tips.setFocusable(true);
            tips.setSelected(true);
        }

        if (msg.what == 0) {
            tips.setVisibility(View.GONE);
            tips.setText(tipsStr);
        }
        return false;
    }

    /**
     * A blocking call that must run off the main thread. Only the connect timeout (15 s) is set.
     * Any exception, such as a malformed URL or an error status that makes getInputStream throw,
     * returns null, and so does data that BitmapFactory cannot decode. runnableLoadUHD relies on
     * this null to fall back to its default image.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL
                    .openConnection();
            // 设置超时时间为15000毫秒
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            // 不使用缓存
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
