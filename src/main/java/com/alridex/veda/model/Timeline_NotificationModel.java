/*
 * Immutable notification for the timeline; the adapter uses the header as the title, puts the
 * message and updated date on two lines of text, and shows the image when its URL is not empty.
 */
package com.alridex.veda.model;

public class Timeline_NotificationModel {
    private final String header, message, updatedDate, canAttend, image;

    public Timeline_NotificationModel(String header, String message, String updatedDate, String canAttend, String image) {
        this.header = header;
        this.message = message;
        this.updatedDate = updatedDate;
        this.canAttend = canAttend;
        this.image = image;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getImage() {
        return image;
    }
}
