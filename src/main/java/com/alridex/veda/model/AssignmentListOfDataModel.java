/*
 * Gson fills subject and title by field name, so renaming a field breaks the mapping.
 */
package com.alridex.veda.model;

/**
 * One of today's assignments as the school's server gives it (read with Gson).
 */
public class AssignmentListOfDataModel {
    private String subject, title;

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }
}
