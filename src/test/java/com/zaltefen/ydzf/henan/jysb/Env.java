package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import dongjian.Server;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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

    /** logs in at the server as the app does and keeps the account as ActivityLogin does */
    public static void login(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.API_LOGIN).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + user + "&password=" + App.MD5(password)).getBytes(StandardCharsets.UTF_8));
        JSONObject o = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("tokens", o.getString("tokens"))
                .putString("paras", o.getString("paras")).commit();
        Constant.userName = user;
    }

    /** runs the main looper until the condition holds (the app's requests answer on it) */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
