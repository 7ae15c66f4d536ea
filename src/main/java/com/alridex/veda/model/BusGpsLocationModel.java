/*
 * Immutable record of one GPS device: its name, the time of its last report as the provider sent
 * it, and its latitude and longitude. BusGpsLocationsJson builds one for each device in the reply.
 */
package com.alridex.veda.model;

public class BusGpsLocationModel {
    private final String busName, lastUpdateTime;
    private final double latitude, longitude;

    public BusGpsLocationModel(String busName, String lastUpdateTime, double latitude, double longitude) {
        this.busName = busName;
        this.lastUpdateTime = lastUpdateTime;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getBusName() {
        return busName;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
