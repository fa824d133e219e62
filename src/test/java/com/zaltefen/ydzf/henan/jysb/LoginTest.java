/*
 * Tests the two ways into the app: ActivityGuide logging in from a saved user name and password
 * hash, and ActivityLogin with typed fields. Both talk to the in-process server from Env, and the
 * saved preferences show what a successful login stores. Each test gets a fresh Robolectric
 * application, so the preferences start empty unless a test writes them. One test stops the shared
 * server and must start a new one before it ends, because later tests in the same JVM rely on it.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zaltefen.ydzf.henan.jysb.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Auto-login from the saved account, and login on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The preferences file that the login code writes and the guide screen reads.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Env.startServer();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE);
    }

    private static String next(Activity a) throws Exception {
        // Both screens finish once they start the next one, so finishing marks the moment the next
        // intent can be read.
        Env.waitFor("the next screen", a::isFinishing);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savedAccountLogsInToMainScreen() throws Exception {
        // The saved password is the MD5 hash, in the same form the login screen stores.
        sp.edit().putString("username", "admin").putString("password", App.MD5("admin123")).commit();
        ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class).setup().get();
        assertEquals("山东省动物卫生监督所", ((android.widget.TextView) guide.findViewById(R.id.textView2)).getText().toString());
        assertEquals(ActivityMain.class.getName(), next(guide));
        // A login from saved data also refreshes the stored profile fields and the static user
        // name.
        assertEquals("王建国", sp.getString("realname", ""));
        assertEquals("admin", Constant.userName);
    }

    @Test
    public void noSavedAccountOpensLoginScreen() throws Exception {
        assertEquals(ActivityLogin.class.getName(), next(Robolectric.buildActivity(ActivityGuide.class).setup().get()));
    }

    @Test
    public void refusedSavedAccountOpensLoginScreenWithMessage() throws Exception {
        // A hash of a different password: the server refuses it, and the guide falls back to the
        // login screen with the server's message.
        sp.edit().putString("username", "admin").putString("password", App.MD5("old")).commit();
        assertEquals(ActivityLogin.class.getName(), next(Robolectric.buildActivity(ActivityGuide.class).setup().get()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // With no server at all the guide still ends on the login screen, now with the generic
        // failure message.
        Env.server.stop();
        try {
            assertEquals(ActivityLogin.class.getName(), next(Robolectric.buildActivity(ActivityGuide.class).setup().get()));
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Env.startServer only starts a server when the field is null, so clearing it is what
            // makes it start a new one.
            Env.server = null;
            Env.startServer();
        }
    }

    private ActivityLogin login(String user, String password) {
        ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) a.findViewById(R.id.et_user)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // The helper clicks without waiting; tests choose whether to wait for an answer.
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void goodAccountSavesLoginAndOpensMainScreen() throws Exception {
        assertEquals(ActivityMain.class.getName(), next(login("zhangsan", "123456")));
        assertEquals("zhangsan", sp.getString("username", ""));
        assertEquals(App.MD5("123456"), sp.getString("password", ""));
        // The same hash is kept a second time under __userpwd_xmpp.
        assertEquals(App.MD5("123456"), sp.getString("__userpwd_xmpp", ""));
        assertEquals("张三", sp.getString("realname", ""));
        assertEquals("济南市动物卫生监督所", sp.getString("workunit", ""));
        assertEquals("官方兽医", sp.getString("levelname", ""));
        assertEquals("370100", sp.getString("AREA2", ""));
        // The token is a 36-character string.
        assertEquals(36, sp.getString("tokens", "").length());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        ActivityLogin a = login("zhangsan", "654321");
        Env.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the login screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void blankFieldsAreRefusedBeforeAnyRequest() throws Exception {
        login("", "123456");
        // Blank fields are rejected inside the click handler, so the toast can be read without
        // waiting on the looper or the server.
        assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
        // A single space counts as empty.
        login("zhangsan", " ");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
