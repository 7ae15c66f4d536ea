/*
 * Posts the GPS account and key to the provider's "devices" endpoint and turns the reply's devices
 * array into BusGpsLocationModel objects. A missing reply, a missing field or a non-numeric
 * coordinate sends onError instead, so the holder gets either the whole list or nothing.
 */
package com.alridex.veda.json;

import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.interfaces.GpsDeviceListHolder;
import com.alridex.veda.model.BusGpsLocationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BusGpsLocationsJson {

    /**
     * Asks the bus GPS provider (the setting "gpsServerUrl") for the devices of the GPS account
     * and where each last was.
     */
    public void requestGpsLogin(String busId, String gpsKey, GpsDeviceListHolder gpsDeviceListHolder) {
        // "devices" is appended directly, so the stored or default base address has to end with a
        // slash.
        String url = ServerRequest.address("gpsServerUrl", R.string.gps_server_url) + "devices";
        ServerRequest.post(url, body -> {
            try {
                if (body == null) throw new JSONException("no reply");
                JSONArray devices = new JSONObject(body).getJSONArray("devices");
                List<BusGpsLocationModel> gpsDeviceList = new ArrayList<>();
                // An empty devices array gives an empty list, not onError.
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    // Each device must carry name, time, lat and lng.
                    gpsDeviceList.add(new BusGpsLocationModel(device.getString("name"), device.getString("time"), device.getDouble("lat"), device.getDouble("lng")));
                }
                gpsDeviceListHolder.setGPSDeviceList(gpsDeviceList);
            } catch (JSONException e) {
                gpsDeviceListHolder.onError();
            }
        }, "account", busId, "key", gpsKey);
    }
}
