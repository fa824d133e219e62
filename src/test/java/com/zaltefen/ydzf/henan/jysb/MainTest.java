/*
 * Tests the main screen's More tab, together with shared helpers: AppUtil's area spinner loading,
 * HttpUtil file upload, ListSpinnerAdapter and the string resources. Only the request test needs
 * the in-process server; it stops that server to check the failure paths, then starts a new one
 * and logs in so it can check a successful load. The remaining tests build the main screen or its
 * pieces directly, without logging in. Exiting clears the saved password but keeps the user name,
 * then returns to the login screen.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.adapter.ListSpinnerAdapter;
import com.zaltefen.ydzf.henan.jysb.utils.AppUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's More tab, and the shared area lists, uploads and resources. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** the main screen on its More tab */
    private static ActivityMain more() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((android.widget.RadioButton) a.findViewById(R.id.radio_setting)).setChecked(true);
        // Checking the radio button only queues the fragment switch; running pending transactions
        // makes the More tab's views findable.
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    private static String text(ActivityMain a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void moreTabShowsVersionAndUpdateStatus() {
        ActivityMain a = more();
        assertEquals("1.01", text(a, R.id.tv_version));
        assertEquals("已是最新", text(a, R.id.tv_update));

        // mVersion is static, so a screen built after changing it compares the installed version
        // with "2" and reports an update.
        App.mVersion.version_code = "2";
        a = more();
        assertEquals("发现新版本", text(a, R.id.tv_update));
    }

    @Test
    public void aboutOpensPopupThatCloses() {
        ActivityMain a = more();
        a.findViewById(R.id.tv_about).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_close).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void failedRequestsShowAsFailedAndAreAskedAgain() throws Exception {
        // This class has no setUp, so the one test that needs the server starts it here.
        Env.startServer();
        Spinner s = new Spinner(RuntimeEnvironment.getApplication());
        File f = File.createTempFile("photo", ".jpg");
        Env.server.stop();
        try {
            // With the server stopped, the spinner still gets an adapter, but with a single item
            // and no cities.
            new AppUtil(s.getContext()).load(null, null, s, "410000", "请选择市级名称");
            assertEquals(1, s.getAdapter().getCount());
            // postFileMethod reports a failed upload by returning the string "ERROR".
            assertEquals("ERROR", new HttpUtil().postFileMethod(f, Constant.API_HOST_FUL_URL, ""));
        } finally {
            // Clearing the field makes startServer create a new server instead of keeping the
            // stopped one.
            Env.server = null;
            Env.startServer();
        }
        Env.login("admin", "admin123");
        new AppUtil(s.getContext()).load(null, null, s, "410000", "请选择市级名称");
        // After login the same area code gives three items; item 2 is a city name.
        assertEquals(3, s.getAdapter().getCount());
        assertEquals("开封市", s.getAdapter().getItem(2));
    }

    @Test
    public void spinnerRowsAndArraysShowTheirOwnItems() {
        Spinner s = new Spinner(RuntimeEnvironment.getApplication());
        List<Map<String, String>> l = new ArrayList<>();
        for (String n : new String[] {"济南市", "青岛市", "潍坊市"}) l.add(Collections.singletonMap("name", n));
        ListSpinnerAdapter a = new ListSpinnerAdapter(s.getContext(), R.layout.spinner_item, l);
        View first = a.getView(0, null, s), second = a.getView(1, null, s);
        // Passing the first row's view back in as convertView reuses it, so it now shows item 2
        // while the second view keeps its own text.
        a.getView(2, first, s);
        assertEquals("潍坊市", ((TextView) first.findViewById(R.id.tv)).getText().toString());
        assertEquals("青岛市", ((TextView) second.findViewById(R.id.tv)).getText().toString());
        assertEquals("饲养", s.getResources().getStringArray(R.array.purpose)[0]);
    }

    @Test
    public void exitForgetsPasswordAndReturnsToLogin() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE);
        sp.edit().putString("username", "admin").putString("password", App.MD5("admin123")).commit();
        ActivityMain a = more();
        a.findViewById(R.id.btn_exit).performClick();
        // Exit clears only the password, so the login screen can still fill in the user name.
        assertEquals("", sp.getString("password", ""));
        assertEquals("admin", sp.getString("username", ""));
        assertTrue(a.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
