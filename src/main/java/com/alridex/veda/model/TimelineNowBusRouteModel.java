/*
 * Mutable bus position for the "Now" section: the bus name, the time of its last location and its
 * coordinates. It is built either through the full constructor or field by field after the empty
 * one. The adapter uses it for the row text and for a map marker, so a model whose coordinates
 * were never set places the marker at 0, 0.
 */
package com.alridex.veda.model;

public class TimelineNowBusRouteModel {
    private String busName, lastLocationTime;
    private double busLatitude, busLongitude;

    /**
     * Leaves both strings null and both coordinates 0.0 until the setters run.
     */
    public TimelineNowBusRouteModel() {
    }

    public TimelineNowBusRouteModel(String busName, String lastLocationTime, double busLatitude, double busLongitude) {
        this.busName = busName;
        this.lastLocationTime = lastLocationTime;
        this.busLatitude = busLatitude;
        this.busLongitude = busLongitude;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getLastLocationTime() {
        return lastLocationTime;
    }

    public void setLastLocationTime(String lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    public double getBusLatitude() {
        return busLatitude;
    }

    public void setBusLatitude(double busLatitude) {
        this.busLatitude = busLatitude;
    }

    public double getBusLongitude() {
        return busLongitude;
    }

    public void setBusLongitude(double busLongitude) {
        this.busLongitude = busLongitude;
    }
}
