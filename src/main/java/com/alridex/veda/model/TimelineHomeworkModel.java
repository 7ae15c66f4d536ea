/*
 * Gson fills status and message by field name; message holds one Homework per subject and stays
 * null when the reply lacks it. Utilities also saves and restores this model as JSON for offline
 * display.
 */
package com.alridex.veda.model;

import java.util.List;

/**
 * Today's homework as the school's server gives it (read with Gson).
 */
public class TimelineHomeworkModel {
    private String status;
    private List<Homework> message;

    public String getStatus() {
        return status;
    }

    public List<Homework> getMessage() {
        return message;
    }

    public static class Homework {
        private String subject, homework;

        public String getSubject() {
            return subject;
        }

        public String getHomework() {
            return homework;
        }
    }
}
