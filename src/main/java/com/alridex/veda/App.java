/*
 * Captures the application context when the process starts, so that static helpers such as
 * Utilities.preferences can reach it without being handed one.
 */
package com.alridex.veda;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that are created without one.
 */
public class App extends Application {

    /**
     * Null until onCreate has run.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
