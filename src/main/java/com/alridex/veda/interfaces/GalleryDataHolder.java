/*
 * Receives the gallery reply; BasicDataJson calls it only with a non-null body.
 */
package com.alridex.veda.interfaces;

public interface GalleryDataHolder {
    void setGalleryDataHolder(String response);
}
