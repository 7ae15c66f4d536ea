/*
 * Immutable event as the timeline shows it: the adapter stacks duration, the start-end range, the
 * description, and the address with phone under the title, and loads the image from its URL. The
 * constructor takes eight strings in a fixed order, so swapped arguments still compile.
 */
package com.alridex.veda.model;

public class Timeline_EventsModel {
    private final String title, duration, startDate, endDate, image, description, address, phone;

    public Timeline_EventsModel(String title, String duration, String startDate, String endDate, String image, String description, String address, String phone) {
        this.title = title;
        this.duration = duration;
        this.startDate = startDate;
        this.endDate = endDate;
        this.image = image;
        this.description = description;
        this.address = address;
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
