/*
 * Holds one online class's subject, teacher, start and end as plain strings, which Gson fills from
 * the reply; there are no setters.
 */
package com.alridex.veda.online_classs;

/**
 * An online class as the school's server gives it (read with Gson).
 */
public class OnlineClassRequestModel {
    private String subject, teacher, start, end;

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
