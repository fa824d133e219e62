/*
 * Checks ActivityLead's start against the server replacement started before each test. The same
 * version goes on to ActivityGuide. A higher version_code shows an update dialog, and its positive
 * button downloads the APK and starts the installer. An unreachable server also goes on to
 * ActivityGuide. tearDown puts version_code back to "1" because Env.server is static and outlives
 * a single test.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import dongjian.Server;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Splash, version check and update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Env.startServer();
    }

    @After
    public void tearDown() {
        Env.server.version.put("version_code", "1");
    }

    /** the splash animation ends, the version is checked and the start goes on */
    private ActivityLead splash() {
        ActivityLead lead = Robolectric.buildActivity(ActivityLead.class).setup().get();
        // 3100 ms of looper time lets the splash's delayed work run so the version check starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        return lead;
    }

    @Test
    public void sameVersionGoesOnToGuide() throws Exception {
        ActivityLead lead = splash();
        // The next activity is read only after ActivityLead finishes, which marks that it has
        // started its successor.
        Env.waitFor("the guide", lead::isFinishing);
        assertEquals(ActivityGuide.class.getName(), shadowOf(lead).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsIt() throws Exception {
        Env.server.version.put("version_code", "2");
        ActivityLead lead = splash();
        Env.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新介绍：\r\n1.修复已知问题；2.优化证明打印", shadowOf(offer).getMessage().toString());
        // The version answer parsed by the app is kept in App.mVersion.
        assertEquals("2", App.mVersion.version_code);

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Env.waitFor("the install", lead::isFinishing);
        Intent install = shadowOf(lead).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent's data is a file path; its bytes must equal the file the server
        // serves from Server.DATA.
        File apk = new File(install.getData().getPath());
        assertEquals("jysb.apk", apk.getName());
        assertArrayEquals(Files.readAllBytes(new File(Server.DATA, "jysb.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void unreachableServerGoesOnToGuide() throws Exception {
        // Stopping the server makes the version request fail. The finally block restores it even
        // when an assertion fails, so the stopped instance does not carry into later tests.
        Env.server.stop();
        try {
            ActivityLead lead = splash();
            Env.waitFor("the guide", lead::isFinishing);
            assertEquals(ActivityGuide.class.getName(), shadowOf(lead).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Env.server = null;
            Env.startServer();
        }
    }
}
