/*
 * Asks the school's server for the online classes and hands the parsed list, or a failure message,
 * to the listener. The reply is read with Gson into a wrapper whose only field is the 'message'
 * array.
 */
package com.alridex.veda.online_classs;

import com.alridex.veda.json.ServerRequest;
import com.solidfire.gson.Gson;

import java.util.List;

public class OnlineClassRequest {

    public interface OnlineClassRequestListener {
        void onSuccess(List<OnlineClassRequestModel> upcomingOnlineClasses);

        void onFailure(String message);
    }

    private static class OnlineClasses {
        List<OnlineClassRequestModel> message;
    }

    /** Gives today's online classes that have not ended. */
    public void getOnlineClasses(OnlineClassRequestListener listener) {
        ServerRequest.school("online_classes", body -> {
            OnlineClasses onlineClasses = new Gson().fromJson(body, OnlineClasses.class);
            // Gson gives null for an empty body, and message stays null when the reply has no
            // 'message' key. Both cases end in onFailure, so onSuccess never receives null.
            if (onlineClasses != null && onlineClasses.message != null) listener.onSuccess(onlineClasses.message);
            else listener.onFailure("The online classes could not be had");
        });
    }
}
