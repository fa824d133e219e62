/*
 * Tests the home tab against the in-process server that Env starts, logging in through the real
 * login screen each time so the main screen gets the same intent a user's login gives it. Most
 * checks drive the fragment and then either run the main looper or wait on Env.waitFor until the
 * app's requests have answered. The portal and bridge tests call the fragment's __contextFrameEnv
 * directly, in place of the page's script, and read the answers from the WebView shadow. Server
 * data added by a test is removed again, because the server object is static and later tests reuse
 * it.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.device.DeviceUuidFactory;
import com.zaltefen.ydzf.henan.jysb.fragment.HomeFragment;
import com.zaltefen.ydzf.henan.jysb.function.Act_Web;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home tab: user card, warning, avatar, the portal page and its bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Env.startServer only builds a server when none exists, so every test class can call it
        // safely in its own setUp.
        Env.startServer();
        // Registers DeviceTest.MediaStore under the MediaStore authority, so the avatar code's
        // content requests to that authority reach it instead of failing in Robolectric.
        Robolectric.setupContentProvider(DeviceTest.MediaStore.class, MediaStore.AUTHORITY);
    }

    /** logs in on the login screen and opens the main screen it leads to; returns its home tab */
    private static HomeFragment home(String user, String password) throws Exception {
        // A fresh login screen for each call; home can run twice in one test, once for each
        // account.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only after the server has answered, so its finishing is the
        // signal that the next screen's intent is ready.
        Env.waitFor("the login", login::isFinishing);
        // Builds the main screen from the intent the login started, so it gets whatever extras the
        // login passed on.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(login).getNextStartedActivity()).setup().get();
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static String text(HomeFragment h, int id) {
        // Throws if the fragment has no view yet; callers only use it after home() has run setup
        // on the activity.
        return ((TextView) h.getView().findViewById(id)).getText().toString();
    }

    private static byte[] jpeg(int color) {
        // A small solid-colour JPEG; each colour gives different bytes, so a test can tell which
        // picture reached the server.
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Bitmap avatar(HomeFragment h) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) h.getView().findViewById(R.id.userHead)).getDrawable();
        // Null until the avatar download has set a bitmap drawable; waitFor polls on this.
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void homeShowsTheUserCardTheWarningAndTheAvatar() throws Exception {
        // Puts the admin avatar on the server under the name the app uploads to, UHD_ plus the MD5
        // of the user name plus .jpg, as the avatar test shows.
        Env.server.uploads.files.put("UHD_" + App.MD5("admin") + ".jpg", jpeg(0xFF0000FF));
        // Adds a copy of declaration "2" under key "w", so the admin account has the pending
        // declarations the warning counts; cloning keeps the original record unchanged.
        Env.server.declarations.byId.put("w", (JSONObject) Env.server.declarations.byId.get("2").clone());
        HomeFragment h = home("admin", "admin123");
        assertEquals("用户账号：admin", text(h, R.id.userName));
        assertEquals("真实姓名：王建国", text(h, R.id.realName));
        assertEquals("用户级别：系统管理员", text(h, R.id.userLevel));
        assertEquals("工作单位：山东省动物卫生监督所", text(h, R.id.userUnit));
        assertEquals(App.__app_name, text(h, R.id.title_z));
        TextView tips = (TextView) h.getView().findViewById(R.id.tipsView);
        // The warning comes from its own request, so the test waits until it becomes visible
        // rather than checking at once.
        Env.waitFor("the warning", () -> tips.getVisibility() == View.VISIBLE);
        assertEquals("有2条检疫申报待受理，请及时处理", tips.getText().toString());
        // Removed as soon as the warning is checked, so later tests on the shared server see only
        // its own declarations.
        Env.server.declarations.byId.remove("w");
        Env.waitFor("the avatar", () -> avatar(h) != null);
        assertEquals("file:///android_asset/external/portal/view/home_portal.html",
                shadowOf((WebView) h.getView().findViewById(R.id.webView)).getLastLoadedUrl());

        // Logs in a second account in the same test; this one should get no warning.
        HomeFragment other = home("zhangsan", "123456");
        // There is no event for a warning that never appears, so a fixed pause and one idle give
        // any warning answer time to arrive before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, other.getView().findViewById(R.id.tipsView).getVisibility());
    }

    /** the phone's camera or crop app wrote the picture it was asked for */
    private static void answer(Activity main, Intent asked, byte[] picture, Intent data) throws Exception {
        // The camera or crop intent names where the picture must be written; the test writes there
        // just as the phone's app would.
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
            f.write(picture);
        }
        // The camera gets null data, since it writes to EXTRA_OUTPUT; the crop gets an empty
        // Intent, matching what each step reads.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void avatarIsTakenCroppedUploadedAndShown() throws Exception {
        HomeFragment h = home("zhangsan", "123456");
        Activity main = h.getActivity();
        h.getView().findViewById(R.id.userHead).performClick();
        // Item 0 of the avatar dialog is the camera choice; the next started activity must be the
        // capture intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        answer(main, camera, jpeg(0xFF00FF00), null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(320, crop.getIntExtra("outputX", 0));
        // A different colour from the camera shot, so the uploaded bytes prove that the cropped
        // picture was sent rather than the raw photo.
        byte[] cropped = jpeg(0xFFFF0000);
        answer(main, crop, cropped, new Intent());
        String name = "UHD_" + App.MD5("zhangsan") + ".jpg";
        // The upload runs in the background; the server's uploads map fills when it arrives.
        Env.waitFor("the upload", () -> Env.server.uploads.files.containsKey(name));
        assertArrayEquals(cropped, Env.server.uploads.files.get(name));
        Env.waitFor("the new avatar", () -> avatar(h) != null);
    }

    @Test
    public void eachPortalEntryOpensItsScreen() throws Exception {
        HomeFragment h = home("zhangsan", "123456");
        String page = new String(h.getActivity().getAssets().open("external/portal/view/home_portal.html").readAllBytes(), StandardCharsets.UTF_8);
        // Matches each ['action', 'title'] pair in the page's script; group 1 is the action and
        // group 2 the title shown on the opened screen.
        Matcher entry = Pattern.compile("\\['(\\w+)', '([^']+)'\\]").matcher(page);
        int entries = 0;
        while (entry.find()) {
            // Sends what the page would send for a function entry: TYPE function, its TITLE, and
            // FUNCTION as a JSON string that holds the action.
            h.__contextFrameEnv("AIS-000044", new JSONObject().fluentPut("TYPE", "function").fluentPut("TITLE", entry.group(2))
                    .fluentPut("FUNCTION", new JSONObject().fluentPut("action", entry.group(1)).toJSONString()).toJSONString());
            // The bridge hands its work to the main looper, so the started activity only exists
            // after an idle.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(h.getActivity()).getNextStartedActivity();
            assertNotNull(entry.group(1), opened);
            assertEquals(entry.group(2), opened.getStringExtra("title"));
            entries++;
        }
        // Ties the test to the page: adding or removing a portal entry changes this count.
        assertEquals(11, entries);

        // A relative URL entry must open Act_Web with the full bridge page address.
        h.__contextFrameEnv("AIS-000044", "{\"TYPE\":\"url\",\"TITLE\":\"工具\",\"URL\":\"bridge/view/bridge.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(h.getActivity()).getNextStartedActivity();
        assertEquals(Act_Web.class.getName(), web.getComponent().getClassName());
        assertEquals(WebTest.BRIDGE, web.getStringExtra("url"));
        // AIS-000045 takes a URL that is already complete and opens it as it is.
        h.__contextFrameEnv("AIS-000045", "{\"TITLE\":\"帮助\",\"URL\":\"" + WebTest.BRIDGE + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebTest.BRIDGE, shadowOf(h.getActivity()).getNextStartedActivity().getStringExtra("url"));

        WebView portal = (WebView) h.getView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(portal).getWebViewClient();
        // A web link is handed to another app and not loaded in the portal, which is why the
        // portal's last URL is unchanged at the end.
        assertTrue(client.shouldOverrideUrlLoading(portal, "https://www.baidu.com/"));
        assertEquals("https://www.baidu.com/", shadowOf(h.getActivity()).getNextStartedActivity().getDataString());
        // tel: links open the dialer.
        assertTrue(client.shouldOverrideUrlLoading(portal, "tel:12345"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(h.getActivity()).getNextStartedActivity().getAction());
        assertEquals("file:///android_asset/external/portal/view/home_portal.html", shadowOf(portal).getLastLoadedUrl());
    }

    private static JSONObject ask(HomeFragment h, String header, String data) {
        // The bridge answers by loading a URL into the WebView; WebTest.page turns that URL into
        // the answer's JSON text.
        h.__contextFrameEnv(header, data);
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) h.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        return JSON.parseObject(WebTest.page(url));
    }

    @Test
    public void homeBridgeAnswersThePage() throws Exception {
        HomeFragment h = home("zhangsan", "123456");
        assertEquals(new DeviceUuidFactory(h.getActivity()).getDeviceUuid().toString(), ask(h, "AIS-000001", "{\"_NONCE_ID\":\"1\"}").getString("DEVICEID"));
        // AIS-000011 stores a=b. The read-backs through AIS-000012 and AIS-000029 depend on this
        // call running first.
        assertEquals("0", ask(h, "AIS-000011", "{\"_NONCE_ID\":\"11\",\"KEY\":\"a\",\"VALUE\":\"b\"}").getString("AIS-RST"));
        assertEquals("b", ask(h, "AIS-000012", "{\"_NONCE_ID\":\"12\",\"KEY\":\"a\"}").getString("AIS-RST"));
        assertEquals("b", ask(h, "AIS-000029", "{\"_NONCE_ID\":\"29\",\"KEY\":\"a\"}").getString("AIS-RST"));
        JSONObject user = ask(h, "AIS-000014", "{\"_NONCE_ID\":\"14\"}");
        assertEquals("张三", user.getString("REALNAME"));
        // The AREA value joins several fields with commas; empty trailing fields still leave their
        // commas.
        assertEquals("2c9081851baf7c52011bafce9a810071,370100,,", user.getString("AREA"));
        assertTrue(ask(h, "AIS-000021", "{\"_NONCE_ID\":\"21\"}").getJSONObject("AIS-RST").getString("screenHeight").endsWith("px"));
        JSONObject config = ask(h, "AIS-000033", "{\"_NONCE_ID\":\"33\"}");
        assertEquals("0", config.getString("RESULT"));
        assertEquals("zhangsan", JSON.parseObject(config.getString("AIS-RST")).getString("USERNAME"));
    }
}
