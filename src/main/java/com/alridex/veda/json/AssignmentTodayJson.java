/*
 * Requests today's assignments and homework from the school's server through ServerRequest; the
 * replies reach the callbacks on the main thread. The assignment reply is mapped with Gson into
 * the private Assignments shape, while the homework reply is handed over untouched.
 */
package com.alridex.veda.json;

import android.app.Activity;
import android.content.Context;

import com.alridex.veda.interfaces.AssignmentDataHolder;
import com.alridex.veda.model.AssignmentListOfDataModel;
import com.solidfire.gson.Gson;

import java.util.List;

public class AssignmentTodayJson {

    public interface TimelineAssignmentListener {
        void onAssignmentListReceived(List<AssignmentListOfDataModel> dataModelList);
    }

    /**
     * Mirrors the reply's top level; only its "message" array is read.
     */
    private static class Assignments {
        List<AssignmentListOfDataModel> message;
    }

    /** Gives today's assignments of the signed-in user's class; nothing when they could not be had. */
    public void getTodaysAssignment(Context context, TimelineAssignmentListener listener) {
        ServerRequest.school("assignments", body -> {
            // Gson gives null for a null body, so a failed request and a reply without "message"
            // both end without calling the listener.
            Assignments assignments = new Gson().fromJson(body, Assignments.class);
            if (assignments != null && assignments.message != null) listener.onAssignmentListReceived(assignments.message);
        });
    }

    /** Gives the reply with today's homework as JSON, or null on failure. */
    public void requestTodaysHomework(Activity activity, String publicKey, String appUserId, AssignmentDataHolder assignmentDataHolder) {
        // Sends the ids passed in rather than the ones stored at sign-in.
        ServerRequest.school("homework", appUserId, publicKey, assignmentDataHolder::setAssignmentDataHolder);
    }
}
