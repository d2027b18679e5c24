/*
 * Shared helpers for the Robolectric tests. server() starts CampusServer and wraps checked
 * failures. waitFor alternates between idling the main looper and sleeping 20 ms until a condition
 * holds or 15 s pass. logIn posts the login form itself over HttpURLConnection and saves the
 * returned User in WeyaoProfile, so tests can open MainActivity already logged in. saveUser stores
 * a User built only from a phone and a checkCode. The constants are the accounts the tests use
 * with the server.
 */
package com.pelrovio.weyao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import campusserver.CampusServer;

import com.google.gson.Gson;
import com.pelrovio.weyao.bean.JsonInterface;
import com.pelrovio.weyao.bean.User;
import com.pelrovio.weyao.util.WeyaoProfile;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server, waits for Volley's answers, logs a user in as the app would. */
public final class TestSupport {
    public static final String BOUND_PHONE = "13800000001";
    public static final String UNBOUND_PHONE = "13800000002";
    public static final String PASSWORD = "123456";

    public static CampusServer server() {
        try {
            // Failures are rethrown unchecked, so callers such as @Before methods need no throws
            // clause.
            return CampusServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Volley delivers its answers there). */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is tested after each idle, so a condition that is already true returns
        // after one idle with no sleep. The deadline is 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in at the server and saves the User in WeyaoProfile, as LoginActivity does. */
    public static void logIn(String phone) throws Exception {
        server();
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.app.example:7047/appserver/jsonInterface").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is sent as a form. Only the password is URL-encoded, and the phone is
            // inserted as given, which holds for digit-only numbers.
            out.write(("service=userService&type=loginUser&userPhone=" + phone + "&userPassword="
                    + URLEncoder.encode(PASSWORD, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The JSON answer is parsed into JsonInterface, and its data list builds the User that
        // gets saved.
        JsonInterface answer = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonInterface.class);
        WeyaoProfile.saveUser(context(), new User(answer.getData()));
    }

    /** Saves a User as the server's loginUser record would make it. */
    public static void saveUser(String phone, String checkCode) {
        // This builds a one-element list holding a map with just userPhone and checkCode, the
        // shape the User constructor takes here.
        Map<String, String> user = new HashMap<>();
        user.put("userPhone", phone);
        user.put("checkCode", checkCode);
        WeyaoProfile.saveUser(context(), new User(Collections.singletonList(user)));
    }
}
