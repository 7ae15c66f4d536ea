/*
 * The school overloads add the endpoint to the school's base address and send the user's ids as
 * form fields. address() picks a base from the settings or a bundled default. post() does the
 * network work on a new thread and posts the result back through a main-looper Handler, so
 * callbacks may update views. Each request produces exactly one reply.
 */
package com.alridex.veda.json;

import android.os.Handler;
import android.os.Looper;

import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.App;
import com.alridex.veda.Utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a form to the school's server or the bus GPS provider off the main thread and hands the
 * reply's body to the main thread, or null when the request failed or the server refused it.
 */
public class ServerRequest {

    /**
     * Called once per request on the main thread; body is null on failure or on a status other
     * than 200.
     */
    public interface Reply {
        void onReply(String body);
    }

    /** Asks the school's server with the signed-in user's app_user_id and publicKey. */
    public static void school(String endpoint, Reply reply) {
        // Ids that were never stored are sent as empty strings rather than left out.
        school(endpoint, Utilities.preferences().getString("app_user_id", ""), Utilities.preferences().getString("publicKey", ""), reply);
    }

    public static void school(String endpoint, String appUserId, String publicKey, Reply reply) {
        // Base and endpoint are concatenated with no separator: for example, a base ending in "/"
        // plus "timeline".
        post(address("serverUrl", R.string.server_url) + endpoint, reply, "app_user_id", appUserId, "publicKey", publicKey);
    }

    /** The setting, or its default resource: where a server is. */
    public static String address(String setting, int defaultAddress) {
        // A stored setting overrides the bundled resource, so a server address can change at run
        // time.
        return Utilities.preferences().getString(setting, App.getContext().getString(defaultAddress));
    }

    /** Sends the fields, given as name, value, name, value..., as a form. */
    public static void post(String url, Reply reply, String... fields) {
        // The Handler is bound to the main looper, so the reply lands on the main thread whichever
        // thread called post.
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = null;
            try {
                StringBuilder form = new StringBuilder();
                // Example: ("account", "a b", "key", "k") gives account=a+b&key=k; only the values
                // are URL-encoded, and names go in as given.
                for (int i = 0; i < fields.length; i += 2) {
                    form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading are each capped at 15 seconds; a timeout takes the
                // IOException path and gives a null reply.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Enabling output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                // Any status other than 200, including other 2xx codes, leaves the body null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    }
                    // The reply is decoded as UTF-8 whatever charset the server declares.
                    body = bytes.toString("UTF-8");
                }
                connection.disconnect();
            } catch (IOException e) {
                // Failures are only logged; body stays null and the reply is still delivered.
                Utilities.showDebug("ServerRequest", url + ": " + e);
            }
            // The lambda needs an effectively final copy because body is reassigned above.
            String result = body;
            mainThread.post(() -> reply.onReply(result));
        }).start();
    }
}
