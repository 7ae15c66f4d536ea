/*
 * Receives the timeline reply, given "no-data" instead of null when the request failed.
 */
package com.alridex.veda.interfaces;

public interface TimelineDataHolder {
    void setTimelineDataHolder(String response);
}
