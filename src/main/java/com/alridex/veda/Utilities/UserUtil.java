package com.alridex.veda.Utilities;

import androidx.preference.PreferenceManager;

import com.alridex.veda.App;

public class UserUtil {

    /**
     * The sign-in stores the school's timeline settings for the user under "timelineSettings".
     */
    public boolean hasTimelineSettings() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).contains(Utilities.TIMELINE_SETTINGS);
    }
}
