/*
 * Requests the school's timeline and gallery with the signed-in user's stored ids and hands the
 * raw JSON text to the callbacks on the main thread.
 */
package com.alridex.veda.json;

import com.alridex.veda.interfaces.GalleryDataHolder;
import com.alridex.veda.interfaces.TimelineDataHolder;

public class BasicDataJson {

    /** Gives the school's timeline, or "no-data" when it could not be had. */
    public void timelineJsonRequest(TimelineDataHolder timelineDataHolder) {
        // The "no-data" marker lets the holder detect a failure without a null check.
        ServerRequest.school("timeline", body -> timelineDataHolder.setTimelineDataHolder(body == null ? "no-data" : body));
    }

    /** Gives the school's albums; nothing when they could not be had. */
    public void galleryJsonRequest(GalleryDataHolder galleryDataHolder) {
        ServerRequest.school("gallery", body -> {
            // On failure the holder is never called.
            if (body != null) galleryDataHolder.setGalleryDataHolder(body);
        });
    }
}
