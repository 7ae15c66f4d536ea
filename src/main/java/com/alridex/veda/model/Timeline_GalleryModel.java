/*
 * Immutable album entry: name, duration text and thumbnail URLs, each loaded into a square image
 * by the adapter; the list is kept as passed.
 */
package com.alridex.veda.model;

import java.util.List;

public class Timeline_GalleryModel {
    private final String id, albumName, duration;
    private final List<String> thumbs;

    public Timeline_GalleryModel(String id, String albumName, String duration, List<String> thumbs) {
        this.id = id;
        this.albumName = albumName;
        this.duration = duration;
        this.thumbs = thumbs;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getDuration() {
        return duration;
    }

    public List<String> getThumbs() {
        return thumbs;
    }
}
