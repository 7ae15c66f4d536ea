/*
 * Shared helpers over the default settings and the clock: a network check, the daily gate for
 * fetching payment gateways, date formatting, the timeline switches read from the stored settings
 * JSON, and an offline copy of today's homework kept as Gson JSON. Instance methods use the
 * context passed to the constructor. The static ones go through App's context, so they need the
 * application to have started.
 */
package com.alridex.veda.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.alridex.veda.App;
import com.alridex.veda.model.TimelineHomeworkModel;
import com.solidfire.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    /** The setting that holds the user's timeline settings, a JSON object such as {"homework":true,"bus_route":false}. */
    public static final String TIMELINE_SETTINGS = "timelineSettings";
    /** The setting that holds the day the payment gateways were last fetched. */
    public static final String PAYMENT_GATEWAY_CHECK_DATE = "paymentGatewayCheckDate";
    /**
     * Key under which the last homework model is cached for offline display.
     */
    private static final String TIMELINE_HOMEWORK = "timelineHomework";

    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    public boolean hasInternetConnection() {
        // No active network gives null, which counts as offline.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the payment gateways were not fetched today.
     */
    public boolean checkDateToCallPaymentGatewayApi() {
        // The empty default never equals a real date, so the first run always fetches; both sides
        // use the same format, making this a plain string comparison.
        return !today().equals(PreferenceManager.getDefaultSharedPreferences(context).getString(PAYMENT_GATEWAY_CHECK_DATE, ""));
    }

    public static String today() {
        // Locale.US keeps the digits ASCII whatever the device locale, so stored and fresh dates
        // stay comparable.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Turns the server's "yyyy-MM-dd HH:mm:ss" into a relative time such as "5 minutes ago", or
     * gives the text back when it does not parse.
     */
    public static String duration(String dateTime) {
        try {
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
            // With a minimum resolution of one minute, spans shorter than that are not reported in
            // seconds.
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return dateTime;
        }
    }

    public static boolean showHomeworkInTimeline() {
        return timelineSetting("homework");
    }

    public static boolean showBusRouteInTimeline() {
        return timelineSetting("bus_route");
    }

    private static boolean timelineSetting(String name) {
        try {
            // A missing setting parses as "{}", and a missing or non-boolean key gives
            // optBoolean's false, so every section stays hidden until the sign-in stores settings.
            return new JSONObject(preferences().getString(TIMELINE_SETTINGS, "{}")).optBoolean(name);
        } catch (JSONException e) {
            // Stored text that is not a JSON object turns every section off.
            return false;
        }
    }

    public static void showDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void saveTimelineHomework(TimelineHomeworkModel timelineHomeworkModel) {
        // Overwrites any earlier copy, so only the latest homework is kept.
        preferences().edit().putString(TIMELINE_HOMEWORK, new Gson().toJson(timelineHomeworkModel)).apply();
    }

    public static TimelineHomeworkModel getOfflineTimelineHomework() {
        // Returns null when nothing was saved, since Gson gives null for null input.
        return new Gson().fromJson(preferences().getString(TIMELINE_HOMEWORK, null), TimelineHomeworkModel.class);
    }

    /** The default settings, where the sign-in and the app keep theirs. */
    public static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }
}
