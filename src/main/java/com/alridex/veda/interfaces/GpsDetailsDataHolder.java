/*
 * Receives the GPS details; status is the text "true" or "false", and the response is null when it
 * is "false".
 */
package com.alridex.veda.interfaces;

public interface GpsDetailsDataHolder {
    void setGpsDataHolder(String status, String response);
}
