package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's More tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** the main screen on its More tab */
    private static ActivityMain more() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((android.widget.RadioButton) a.findViewById(R.id.radio_setting)).setChecked(true);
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
    public void exitForgetsPasswordAndReturnsToLogin() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.spName, 0);
        sp.edit().putString("username", "admin").putString("password", App.MD5("admin123")).commit();
        ActivityMain a = more();
        a.findViewById(R.id.btn_exit).performClick();
        assertEquals("", sp.getString("password", ""));
        assertEquals("admin", sp.getString("username", ""));
        assertTrue(a.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
