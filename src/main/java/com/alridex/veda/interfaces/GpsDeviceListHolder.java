/*
 * Receives the bus positions: BusGpsLocationsJson calls either setGPSDeviceList or onError, once
 * per request.
 */
package com.alridex.veda.interfaces;

import com.alridex.veda.model.BusGpsLocationModel;

import java.util.List;

public interface GpsDeviceListHolder {
    void setGPSDeviceList(List<BusGpsLocationModel> gpsDeviceList);

    void onError();
}
