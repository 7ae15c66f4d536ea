/*
 * Tells whether timeline settings have been stored at all, whatever their content.
 */
package com.alridex.veda.Utilities;

public class UserUtil {

    /**
     * The sign-in stores the school's timeline settings for the user under "timelineSettings".
     */
    public boolean hasTimelineSettings() {
        return Utilities.preferences().contains(Utilities.TIMELINE_SETTINGS);
    }
}
