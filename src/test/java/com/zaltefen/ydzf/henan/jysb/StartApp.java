/*
 * Drives the app through Robolectric from the splash screen to whatever screen it settles on, then
 * dumps that screen as text and as a PNG. start() starts the server replacement, builds
 * ActivityLead and advances the main looper by 3.1 s. It then keeps asking next() for the Intent
 * the current activity started and builds that activity from it, until an activity starts nothing
 * within next()'s polling window. The login fields are filled at most once. The final screen is a
 * showing dialog if there is one, otherwise the last activity's window, and print() walks its
 * views recursively.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (surefire skips the name): the README's start command. Starts the server replacement,
 * launches ActivityLead and follows the screens it opens; on the login screen it types -Duser and
 * -Dpassword when given. Prints the texts of the screen it reaches and writes it to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Env.startServer();
        String user = System.getProperty("user"), password = System.getProperty("password");
        Activity a = Robolectric.buildActivity(ActivityLead.class).setup().get();
        // Moves the paused looper's clock 3100 ms ahead, so work the splash posted with a delay up
        // to that long runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        for (Intent next; (next = next(a)) != null;) {
            // The class named in the Intent must be an Activity, or asSubclass throws; passing the
            // Intent itself lets the new screen read its extras.
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("> " + a.getClass().getSimpleName());
            if (a instanceof ActivityLogin && user != null) {
                ((EditText) a.findViewById(R.id.et_user)).setText(user);
                ((EditText) a.findViewById(R.id.et_password)).setText(password);
                a.findViewById(R.id.btn_login).performClick();
                // Clearing user means a later login screen is shown, not typed into again.
                user = null;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, which is why isShowing is checked before
        // preferring it over the activity.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
        print(screen, "");
        // The size comes from the view's layout; createBitmap throws if either side is 0.
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bmp));
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** the screen a opens, or null when it opens none within a few seconds */
    private static Intent next(Activity a) throws InterruptedException {
        // 500 polls with a real 10 ms sleep give about 5 s of wall time. The sleep lets background
        // threads post their answers, and idle() runs what is due without moving the clock.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the Intent it returns, so Intents without a
            // component, such as implicit ones, are dropped here.
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
        }
        return null;
    }

    /**
     * Skips a view that isn't VISIBLE together with its whole subtree, and indents each level by
     * two more spaces.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in parentheses: an empty EditText with hint "name"
            // prints "EditText: (name)". With no text and no hint, nothing is printed.
            CharSequence text = t.getText().length() > 0 || t.getHint() == null ? t.getText() : "(" + t.getHint() + ")";
            if (text.length() > 0) System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
