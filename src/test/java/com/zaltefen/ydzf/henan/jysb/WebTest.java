/*
 * Drives Act_Web, the page host, through Robolectric by playing the page's side of its bridge.
 * Each command goes to the WebView's "UIView" JavaScript interface as a header code plus JSON
 * text. The test then runs the main looper and reads the app's reply from the last
 * `javascript:__appCallback(...)` URL loaded into the WebView. Screens the app starts are taken
 * from the shadow's started-intent queue, and their results are fed back with receiveResult.
 * Replies that arrive later, from downloads, uploads and server calls, are polled with Env.waitFor
 * until the last loaded URL changes. The help screen and the Apps tab of ActivityMain are checked
 * the same way, through their WebViews and WebViewClients.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.device.DeviceUuidFactory;
import com.zaltefen.ydzf.henan.jysb.fragment.AppsFragment;
import com.zaltefen.ydzf.henan.jysb.function.ActivityBangZhu;
import com.zaltefen.ydzf.henan.jysb.function.ActivityPrinter;
import com.zaltefen.ydzf.henan.jysb.function.Act_Web;
import com.zaltefen.ydzf.henan.jysb.function.Activity_Map;
import com.zaltefen.ydzf.henan.jysb.function.PhotoView;
import com.zaltefen.ydzf.henan.jysb.function.VideoViewActivity;
import com.zaltefen.ydzf.henan.jysb.handsign.WritePadDialog;
import com.zaltefen.ydzf.henan.jysb.navi.SimpleNaviRouteActivity;
import com.zaltefen.ydzf.henan.jysb.scan.SaomiaoActivity;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Pages in the app: Act_Web and its bridge, help, the Apps tab. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The asset page each test opens in Act_Web. The Apps tab must also load it and hand it on as
     * the url extra.
     */
    static final String BRIDGE = "file:///android_asset/external/bridge/view/bridge.html";

    /**
     * Rebuilt before every test, so nothing stored in the activity or its WebView carries over
     * between tests.
     */
    private Act_Web web;
    private WebView view;

    /**
     * The server is started and zhangsan logged in before the activity is built, which is why
     * AIS-000008 later answers with UID zhangsan.
     */
    @Before
    public void setUp() throws Exception {
        Env.startServer();
        Env.login("zhangsan", "123456");
        // The title extra is what the header text view shows. The url extra is the page first
        // loaded into the WebView.
        web = Robolectric.buildActivity(Act_Web.class,
                new Intent().putExtra("title", "移动执法工具").putExtra("url", BRIDGE)).setup().get();
        // Every helper reads this WebView: its JavaScript interface receives commands and its last
        // loaded URL carries the replies.
        view = (WebView) web.findViewById(R.id.webView1);
    }

    /** the page calls the app; returns the answer the app hands back to the page */
    private String call(String header, String data) {
        ((Act_Web) shadowOf(view).getJavascriptInterface("UIView")).__contextFrameEnv(header, data);
        // Two calls followed by one idle still start both screens, so the interface posts work to
        // the main thread. Idling runs that work before the reply is read; without it the previous
        // reply would be returned.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the last loaded URL is no callback, for example right after setup, when it is
        // still BRIDGE.
        return answer();
    }

    /**
     * Reads whatever URL was loaded last, so it can be a stale reply. The waitFor loops depend on
     * this and poll until the content changes.
     */
    private String answer() {
        return page(shadowOf(view).getLastLoadedUrl());
    }

    /** what the page's script is handed: the text of the one quoted string, or the object given unquoted */
    static String page(String url) {
        // The argument is either a single-quoted string, whose body is made of non-quote,
        // non-backslash characters or backslash escapes, or a brace-delimited object. DOTALL lets
        // a payload with line breaks still match the whole URL.
        Matcher m = Pattern.compile("javascript:__appCallback\\(('((?:[^'\\\\]|\\\\.)*)'|\\{.*\\})\\)", Pattern.DOTALL).matcher(url);
        // A null group 2 means the unquoted object branch matched, so group 1 is returned as is.
        // Otherwise each backslash pair collapses to its second character. For example, the quoted
        // body it\'s \"v\" becomes it's "v".
        return !m.matches() ? null : m.group(2) == null ? m.group(1) : m.group(2).replaceAll("\\\\(.)", "$1");
    }

    private JSONObject ask(String header, String data) {
        return JSON.parseObject(call(header, data));
    }

    @Test
    public void pagesOpenFromTheBridgeAndTellWhereTheyComeFrom() throws Exception {
        assertEquals(BRIDGE, shadowOf(view).getLastLoadedUrl());
        assertEquals("移动执法工具", ((TextView) web.findViewById(R.id.def_head_tv)).getText().toString());

        // The refresh listener lives only in SwipeRefreshLayout's private mListener field, so
        // reflection fires the pull-to-refresh directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(web.findViewById(R.id.swipe), "mListener").onRefresh();
        TextView tag = (TextView) web.findViewById(R.id.backTextTag);
        assertEquals("由 [bridge]内部模块 提供", tag.getText().toString());
        // After 4.5 seconds the source tag is expected hidden, and the page is told with a
        // __EVENT_SUPPLYCONTENT_CLOSE frame event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.GONE, tag.getVisibility());
        assertEquals("__EVENT_SUPPLYCONTENT_CLOSE", JSON.parseObject(answer()).getString("__FRAME_EVENT"));

        call("AIS-000044", "{\"TITLE\":\"应用\",\"URL\":\"portal/view/apps_portal.html\"}");
        Intent local = shadowOf(web).getNextStartedActivity();
        assertEquals("file:///android_asset/external/portal/view/apps_portal.html", local.getStringExtra("url"));
        assertEquals("应用", local.getStringExtra("title"));
        // An absolute URL is passed on unchanged.
        call("AIS-000045", "{\"TITLE\":\"帮助\",\"URL\":\"" + Constant.API_HOST_WEB + "?view_code=help\"}");
        assertEquals(Constant.API_HOST_WEB + "?view_code=help", shadowOf(web).getNextStartedActivity().getStringExtra("url"));

        web.findViewById(R.id.close_btn).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void infoAndStoreCommandsAnswerThePage() {
        // Every reply echoes the caller's _NONCE_ID so the page can match it to its request.
        JSONObject device = ask("AIS-000001", "{\"_NONCE_ID\":\"1\"}");
        assertEquals("1", device.getString("_NONCE_ID"));
        assertEquals(new DeviceUuidFactory(web).getDeviceUuid().toString(), device.getString("DEVICEID"));
        assertEquals("", device.getString("MAC"));
        JSONObject user = ask("AIS-000008", "{\"_NONCE_ID\":\"8\"}");
        assertEquals("zhangsan", user.getString("UID"));
        // 36 is the length of a UUID's canonical text form.
        assertEquals(36, user.getString("TOKEN").length());
        assertEquals(App.GPS_X, ask("AIS-000009", "{\"_NONCE_ID\":\"9\"}").getString("GPS_X"));
        // The stored value holds an apostrophe and double quotes, so it checks that the reply's
        // escaping survives the single-quoted callback.
        assertEquals("0", ask("AIS-000011", "{\"_NONCE_ID\":\"11\",\"KEY\":\"k\",\"VALUE\":\"it's \\\"v\\\"\"}").getString("AIS-RST"));
        assertEquals("it's \"v\"", ask("AIS-000012", "{\"_NONCE_ID\":\"12\",\"KEY\":\"k\"}").getString("AIS-RST"));
        // AIS-000029 returns the value, and the AIS-000012 that follows finds nothing: reading
        // with 29 also removes the key.
        assertEquals("it's \"v\"", ask("AIS-000029", "{\"_NONCE_ID\":\"29\",\"KEY\":\"k\"}").getString("AIS-RST"));
        assertEquals(null, ask("AIS-000012", "{\"_NONCE_ID\":\"12\",\"KEY\":\"k\"}").getString("AIS-RST"));
        assertEquals("山东省", ask("AIS-000013", "{\"_NONCE_ID\":\"13\"}").getString("AIS-RST"));
        // commit writes synchronously, so the next command reads these values. Only AREA1 is set,
        // so AREA comes back as 410000 followed by three empty comma-separated fields.
        web.sp.edit().putString("realname", "张三").putString("AREA1", "410000").commit();
        JSONObject context = ask("AIS-000014", "{\"_NONCE_ID\":\"14\"}");
        assertEquals("张三", context.getString("REALNAME"));
        assertEquals("410000,,,", context.getString("AREA"));
        JSONObject screen = ask("AIS-000021", "{\"_NONCE_ID\":\"21\"}").getJSONObject("AIS-RST");
        assertTrue(screen.getString("screenWidth").endsWith("px"));
        // Enabling zoom is expected to turn on the WebView's zoom support, not just to return a
        // status.
        assertEquals("AIS-000000", ask("AIS-000022", "{\"_NONCE_ID\":\"22\",\"ZOOM\":\"enable\"}").getString("AIS-STATUS"));
        assertTrue(view.getSettings().supportZoom());
        String config = ask("AIS-000033", "{\"_NONCE_ID\":\"33\"}").getString("AIS-RST");
        assertEquals(web.sp.getString("paras", ""), config);
    }

    @Test
    public void dialogAndIntentCommandsAnswerThePage() {
        // AIS-000005 replies with RESULT 0 and shows CONTENT as an alert message.
        assertEquals("0", ask("AIS-000005", "{\"_NONCE_ID\":\"5\",\"CONTENT\":\"已保存\"}").getString("RESULT"));
        assertEquals("已保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // VISIBLE shows a dialog with MESSAGE; GONE hides that same latest dialog.
        assertEquals("AIS-000000", ask("AIS-000024", "{\"_NONCE_ID\":\"24\",\"VISIBILITY\":\"VISIBLE\",\"MESSAGE\":\"同步中\"}").getString("AIS-RESULT"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ask("AIS-000024", "{\"_NONCE_ID\":\"24\",\"VISIBILITY\":\"GONE\"}");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("27", ask("AIS-000027", "{\"_NONCE_ID\":\"27\",\"TELNUMBER\":\"12345\"}").getString("_NONCE_ID"));
        assertEquals("tel:12345", shadowOf(web).getNextStartedActivity().getData().toString());
        ask("AIS-000028", "{\"_NONCE_ID\":\"28\",\"TELNUMBER\":\"12345\",\"SMSCONTENT\":\"请到场\"}");
        assertEquals("请到场", shadowOf(web).getNextStartedActivity().getStringExtra("sms_body"));
        // AIS-000030 finishes the page only after a delay, so the looper clock is advanced five
        // seconds.
        ask("AIS-000030", "{\"_NONCE_ID\":\"30\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(web.isFinishing());
    }

    @Test
    public void remoteCallHandsTheServersAnswerToThePage() throws Exception {
        // CONTENT is itself JSON text, an array of actions. The immediate reply only acknowledges
        // with RST 0; the server's verdict on the unknown action AIS-0 arrives later as a
        // SYNC_STATUS reply.
        assertEquals("0", ask("AIS-000006", "{\"_NONCE_ID\":\"6\",\"CONTENT\":\"[{\\\"SYNC_ACT\\\":\\\"AIS-0\\\"}]\"}").getString("RST"));
        Env.waitFor("the server's answer", () -> answer().startsWith("{\"SYNC_STATUS\""));
        assertEquals("未知的交易：AIS-0", JSON.parseObject(answer()).getString("SYNC_EXCEPTION"));
    }

    @Test
    public void downloadedFileIsPrinted() throws Exception {
        // The PDF URL is built from the API host, PrintTest's path and a record number.
        String pdf = Constant.API_HOST + PrintTest.PDF_DWA + "DA4101000001";
        // The first reply only acknowledges. The finished download comes later with AIS-100001,
        // SYNC_NO set to the nonce 15, and LOCALPATH, a name under sd_temp/cert_printer in
        // external storage.
        assertEquals("0", ask("AIS-000015", "{\"_NONCE_ID\":\"15\",\"RESOURCEURL\":\"" + pdf + "\"}").getString("AIS-RST"));
        Env.waitFor("the download", () -> answer().contains("LOCALPATH"));
        JSONObject done = JSON.parseObject(answer());
        assertEquals("AIS-100001", done.getString("AIS-RST"));
        assertEquals("15", done.getString("SYNC_NO"));
        File file = new File(Environment.getExternalStorageDirectory(), "sd_temp/cert_printer/" + done.getString("LOCALPATH"));
        assertTrue(file.length() > 0);

        // AIS-000016 with the downloaded name starts ActivityPrinter with pathurl ceshi.pdf. It
        // also shows an alert that the print plug-in must be installed.
        call("AIS-000016", "{\"RESOURCEURL\":\"" + done.getString("LOCALPATH") + "\"}");
        Intent print = shadowOf(web).getNextStartedActivity();
        assertEquals(ActivityPrinter.class.getName(), print.getComponent().getClassName());
        assertEquals("ceshi.pdf", print.getStringExtra("pathurl"));
        assertEquals("必须安装打印控件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** the screen a command started, answered with result and data */
    private Intent answered(String header, String data, Class<?> screen, int result, Intent back) {
        call(header, data);
        Intent it = shadowOf(web).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        // The result reaches the activity as though the started screen had finished. Idling then
        // lets the posted callback load.
        shadowOf(web).receiveResult(it, result, back);
        shadowOf(Looper.getMainLooper()).idle();
        return it;
    }

    @Test
    public void deviceScreensGiveThePageTheirResults() {
        answered("AIS-000004", "{\"_NONCE_ID\":\"4\"}", SaomiaoActivity.class, Activity.RESULT_OK, new Intent().putExtra("code", "DA4101000001"));
        assertEquals("DA4101000001", JSON.parseObject(answer()).getString("_CALLBACK_DATA"));
        // The map command takes an array of points. The map screen returns the chosen point's ID,
        // p1 here, to the page.
        answered("AIS-000010", "[{\"GPS_X\":\"113.65\",\"GPS_Y\":\"34.76\",\"DESCRIPTION\":\"郑州\",\"_NONCE_ID\":\"10\",\"ID\":\"p1\"}]",
                Activity_Map.class, Activity.RESULT_OK, new Intent().putExtra("_NONCE_ID", "10").putExtra("ID", "p1"));
        assertEquals("p1", JSON.parseObject(answer()).getString("ID"));
        Intent photos = answered("AIS-000018", "{\"_NONCE_ID\":\"18\"}", PhotoView.class, Activity.RESULT_OK,
                new Intent().putExtra("AIS-RESULT", "[\"http://h/a.jpg\"]"));
        // The photo screen is started with type 1. Its AIS-RESULT text reaches the page as a JSON
        // array.
        assertEquals("1", photos.getStringExtra("type"));
        assertEquals("http://h/a.jpg", JSON.parseObject(answer()).getJSONArray("_CALLBACK_DATA").getString(0));
        answered("AIS-000019", "{\"_NONCE_ID\":\"19\"}", RecordingCardActivity.class, Activity.RESULT_OK, new Intent().putExtra("url", "http://h/a.aac"));
        assertEquals("http://h/a.aac", JSON.parseObject(answer()).getString("_CALLBACK_DATA"));
        answered("AIS-000020", "{\"_NONCE_ID\":\"20\"}", VideoViewActivity.class, Activity.RESULT_OK,
                new Intent().putExtra("AIS-RESULT", "[\"http://h/v.mp4\"]"));
        JSONObject video = JSON.parseObject(answer());
        assertEquals("20", video.getString("_NONCE_ID"));
        assertEquals("http://h/v.mp4", video.getJSONArray("_CALLBACK_DATA").getString(0));

        // Start and end coordinates travel as extras, for example MNAVIENDX 114.30 becomes
        // mNaviEndX.
        call("AIS-000026", "{\"_NONCE_ID\":\"26\",\"MNAVISTARTX\":\"113.65\",\"MNAVISTARTY\":\"34.76\",\"MNAVIENDX\":\"114.30\",\"MNAVIENDY\":\"34.80\"}");
        Intent navi = shadowOf(web).getNextStartedActivity();
        assertEquals(SimpleNaviRouteActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals("114.30", navi.getStringExtra("mNaviEndX"));

        // A cancelled scan with no data closes the page instead of replying.
        answered("AIS-000004", "{\"_NONCE_ID\":\"4\"}", SaomiaoActivity.class, Activity.RESULT_CANCELED, null);
        assertTrue("a cancelled scan closes the page", web.isFinishing());
    }

    @Test
    public void eachCallKeepsItsOwnDataAndTheScannedTextReachesThePage() {
        Act_Web bridge = (Act_Web) shadowOf(view).getJavascriptInterface("UIView");
        // Both calls are queued before any idle. The assertions expect the later call's intent
        // first, and each call keeps its own number, so neither overwrote the other.
        bridge.__contextFrameEnv("AIS-000027", "{\"_NONCE_ID\":\"a\",\"TELNUMBER\":\"110\"}");
        bridge.__contextFrameEnv("AIS-000027", "{\"_NONCE_ID\":\"b\",\"TELNUMBER\":\"120\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:120", shadowOf(web).getNextStartedActivity().getData().toString());
        assertEquals("tel:110", shadowOf(web).getNextStartedActivity().getData().toString());

        // The scan stays open while AIS-000008 runs. Its result must still reply with nonce 4, not
        // 8, and the quotes in the scanned text must come through intact.
        call("AIS-000004", "{\"_NONCE_ID\":\"4\"}");
        Intent scan = shadowOf(web).getNextStartedActivity();
        call("AIS-000008", "{\"_NONCE_ID\":\"8\"}");
        shadowOf(web).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "Tom's \"DA4101000001\""));
        JSONObject scanned = JSON.parseObject(answer());
        assertEquals("4", scanned.getString("_NONCE_ID"));
        assertEquals("Tom's \"DA4101000001\"", scanned.getString("_CALLBACK_DATA"));
    }

    @Test
    public void linksOpenOnceAndPhoneLinksDial() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A tel: link starts ACTION_DIAL and leaves the WebView on BRIDGE. Any other link returns
        // true but is loaded by the app into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:12345"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        assertEquals(BRIDGE, shadowOf(view).getLastLoadedUrl());
        String help = Constant.API_HOST_WEB + "?view_code=help";
        assertTrue("the app loads the link itself, the WebView not again", client.shouldOverrideUrlLoading(view, help));
        assertEquals(help, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void failedUploadAndDownloadReachThePage() throws Exception {
        // A missing file makes the download reply AIS-910001, still tagged with SYNC_NO 15.
        ask("AIS-000015", "{\"_NONCE_ID\":\"15\",\"RESOURCEURL\":\"" + Constant.API_HOST + "/upLoadTMP/FUL/none.pdf\"}");
        Env.waitFor("the download", () -> answer().contains("SYNC_NO"));
        assertEquals("AIS-910001", JSON.parseObject(answer()).getString("AIS-RST"));
        assertEquals("15", JSON.parseObject(answer()).getString("SYNC_NO"));

        // With the stored token replaced, the signature upload fails and the page is handed an
        // empty _CALLBACK_DATA.
        web.sp.edit().putString("tokens", "expired").commit();
        call("AIS-000032", "{\"_NONCE_ID\":\"32\",\"WIDTH\":\"200\",\"HEIGHT\":\"100\"}");
        WritePadDialog pad = (WritePadDialog) ShadowDialog.getLatestDialog();
        // Pressing OK starts the upload. The pad stays showing until the upload ends, so its
        // closing is the signal to wait for.
        pad.findViewById(R.id.tablet_ok).performClick();
        Env.waitFor("the upload", () -> !pad.isShowing());
        assertEquals("", JSON.parseObject(answer()).getString("_CALLBACK_DATA"));
    }

    @Test
    public void signatureIsUploadedAndItsUrlGivenToThePage() throws Exception {
        call("AIS-000032", "{\"_NONCE_ID\":\"32\",\"WIDTH\":\"200\",\"HEIGHT\":\"100\"}");
        WritePadDialog pad = (WritePadDialog) ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.tablet_ok).performClick();
        Env.waitFor("the upload", () -> !pad.isShowing());
        String url = JSON.parseObject(answer()).getString("_CALLBACK_DATA");
        assertTrue(url, url.startsWith(App.__app_server_uri + "/upLoadTMP/FUL/SIGN/SHD_"));
        // The server's upload map is keyed by the URL from SIGN/ onward.
        assertNotNull(Env.server.uploads.files.get(url.substring(url.indexOf("SIGN/"))));
    }

    @Test
    public void helpPageComesFromTheServer() throws Exception {
        // The help screen loads API_HOST_WEB with a nonce_id, ending in view_code=help. The page
        // is then fetched from Env's server to check it has the help content.
        ActivityBangZhu help = Robolectric.buildActivity(ActivityBangZhu.class).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constant.API_HOST_WEB + "?nonce_id=") && url.endsWith("&view_code=help"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("在线帮助"));
        }
    }

    @Test
    public void appsTabOffersTheLoginsPluginsAndOpensThem() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.radio_hotpoint).performClick();
        // Pending fragment transactions are run so the Apps fragment is attached before it is
        // looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        AppsFragment apps = (AppsFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        WebView page = (WebView) apps.getView().findViewById(R.id.webView);
        String portal = "file:///android_asset/external/portal/view/apps_portal.html";
        assertEquals(portal, shadowOf(page).getLastLoadedUrl());
        String html = new String(main.getAssets().open(portal.substring(22)).readAllBytes(), StandardCharsets.UTF_8);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An outside http link opens the browser with ACTION_VIEW. tel: dials without leaving the
        // portal, and BRIDGE loads in the page itself.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.baidu.com/"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.baidu.com/", browser.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:12345"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(portal, shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, BRIDGE));
        assertEquals(BRIDGE, shadowOf(page).getLastLoadedUrl());
        // The login yields exactly one plugin, and its URL appears single-quoted in the portal
        // HTML.
        assertEquals(1, App.navis.size());
        assertTrue(html.contains("'" + App.navis.get(0).url + "'"));

        // The fragment has its own bridge entry. AIS-000044 with the plugin's name and URL starts
        // Act_Web with BRIDGE as its url extra.
        apps.__contextFrameEnv("AIS-000044", "{\"TITLE\":\"" + App.navis.get(0).name + "\",\"URL\":\"" + App.navis.get(0).url + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_Web.class.getName(), it.getComponent().getClassName());
        assertEquals(BRIDGE, it.getStringExtra("url"));
    }
}
