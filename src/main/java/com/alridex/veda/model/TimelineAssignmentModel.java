/*
 * Wraps one list of assignments so the timeline shows them together in a single row; the list is
 * kept as passed, not copied.
 */
package com.alridex.veda.model;

import java.util.List;

public class TimelineAssignmentModel {
    private final List<AssignmentListOfDataModel> assignments;

    public TimelineAssignmentModel(List<AssignmentListOfDataModel> assignments) {
        this.assignments = assignments;
    }

    public List<AssignmentListOfDataModel> getAssignments() {
        return assignments;
    }
}
