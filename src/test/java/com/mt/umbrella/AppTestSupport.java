package com.mt.umbrella;

import static org.junit.Assert.fail;

import com.mt.helpful.CityInstance;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: waiting for callbacks, resetting process-wide state, the server's REST API. */
public final class AppTestSupport {
    public static final String PARSE = "http://localhost:1337/parse/";

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds (background callbacks land there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Robolectric keeps static state between tests: the next application starts Parse and the lists afresh. */
    public static void resetProcessState() throws Exception {
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        CityInstance.instance = null;
        Field helper = Class.forName("com.mt.db.DataBaseHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    public static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.test";
    }

    /** A call to parse-server's REST API, as another client of the backend. */
    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PARSE + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "umbrella");
        connection.setRequestProperty("X-Parse-Master-Key", "umbrella-master-key");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    /** A user registered on the server; returns its objectId. */
    public static String registerUser(String email, String password, String firstName) throws Exception {
        JSONObject user = new JSONObject().put("username", email).put("email", email).put("password", password)
                .put("firstName", firstName).put("lastName", "Test");
        return rest("POST", "users", user).getString("objectId");
    }
}
