/*
 * Immutable calendar entry; the timeline shows its title with the start date as the text, exactly
 * as given.
 */
package com.alridex.veda.model;

public class Timeline_CalendarModel {
    private final String startDate, title;

    public Timeline_CalendarModel(String startDate, String title) {
        this.startDate = startDate;
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }
}
