/*
 * Runs an in-process HTTP server that stands for both the school's server and the GPS provider,
 * records every path asked, and writes the signed-in settings that point the app at it. Tests fill
 * replies, call start to build MainActivity, then use waitFor, shows and texts to read what the
 * screen displays. close stops the server.
 */
package com.alridex.veda;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.fragment.Home;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The school's server and GPS provider for a test, on a free loopback port: each path answers the
 * body the test puts in replies, or 404. Stores a signed-in user's settings pointing at it.
 */
class TestSchool implements AutoCloseable {
    /**
     * Keys are request paths without the leading slash, such as 'timeline' or 'gps/devices'. It is
     * concurrent because the server thread reads it while the test writes it.
     */
    final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Paths in the order their replies were sent, 404s included. It is synchronized because the
     * server thread appends to it.
     */
    final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    MainActivity activity;

    TestSchool() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // '/timeline' becomes 'timeline'. getPath leaves out any query string, so queries do
            // not affect the lookup.
            String path = exchange.getRequestURI().getPath().substring(1);
            String body = replies.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // For a 404, a length of -1 means no body is sent, and the array written next is
            // empty.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            // A path is recorded only after its exchange is closed, so once a test sees it in
            // asked, that reply was already sent.
            asked.add(path);
        });
        server.start();
        // The GPS provider shares this server under the gps/ prefix, so its requests arrive as
        // 'gps/...'.
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // 'loggedIn' plus the user name is stored as true, alongside the other settings the app
        // reads for user 'ram'.
        settings().edit().putString("serverUrl", address).putString("gpsServerUrl", address + "gps/")
                .putString("userName", "ram").putBoolean("loggedInram", true).putString("name", "Ram")
                .putString("primaryColor", "#3F51B5").putString("app_user_id", "7").putString("publicKey", "key").commit();
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity start() {
        // Each call builds a new activity and replaces the one held here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    Home home() {
        return (Home) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets the main thread run what the requests post until the condition holds. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Idles the main looper and then checks the condition, every 20 ms for up to 15 s. On
        // timeout it fails and lists the current texts.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out; the screen shows " + texts());
    }

    boolean shows(String text) {
        return texts().contains(text);
    }

    /** The texts the screen shows, from top to bottom. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // Views that are not visible are skipped with all their children. texts therefore holds
        // only visible text, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
