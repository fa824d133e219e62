package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dongjian.Server;

import java.net.BindException;
import java.util.function.BooleanSupplier;

/** The tests' surroundings: the server replacement in-process, and waiting for the app's requests. */
public final class Env {

    public static Server server;

    public static void startServer() throws Exception {
        if (server == null) {
            try {
                server = new Server(Server.configuredUri());
            } catch (BindException e) {
                // started by another sandbox of this JVM
            }
        }
    }

    /** runs the main looper until the condition holds (the app's requests answer on it) */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
