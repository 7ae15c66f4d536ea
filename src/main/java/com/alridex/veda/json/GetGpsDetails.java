package com.alridex.veda.json;

import com.alridex.veda.interfaces.GpsDetailsDataHolder;

public class GetGpsDetails {

    /** Gives the user's bus routes and GPS account with status "true", or "false" on failure. */
    public void getGpsDetails(String appId, String publicKey, GpsDetailsDataHolder gpsDetailsDataHolder) {
        // The status is "false" exactly when there is no reply body, and the body passed with it
        // is then null.
        ServerRequest.school("gps_details", appId, publicKey, body -> gpsDetailsDataHolder.setGpsDataHolder(body == null ? "false" : "true", body));
    }
}
