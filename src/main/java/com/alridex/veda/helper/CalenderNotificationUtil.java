/*
 * Tells whether a stored date of birth falls on today's month and day, ignoring the year.
 */
package com.alridex.veda.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalenderNotificationUtil {

    /**
     * True when the "yyyy-MM-dd" date falls on today's month and day.
     */
    public static boolean checkBirthday(String dateOfBirth) {
        Calendar birthday = Calendar.getInstance();
        try {
            // Text that does not parse in this format gives false rather than an error.
            birthday.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateOfBirth));
        } catch (ParseException e) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        // Only month and day are compared, so the birth year never matters; both calendars use the
        // device's default time zone.
        return birthday.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && birthday.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }
}
