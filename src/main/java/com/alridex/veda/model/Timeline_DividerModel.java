/*
 * Section heading in the timeline; the adapter shows only its title.
 */
package com.alridex.veda.model;

public class Timeline_DividerModel {
    private final String type, title;

    public Timeline_DividerModel(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
