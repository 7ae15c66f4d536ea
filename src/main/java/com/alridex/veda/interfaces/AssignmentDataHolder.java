/*
 * Receives the homework reply as JSON text, or null when the request failed.
 */
package com.alridex.veda.interfaces;

public interface AssignmentDataHolder {
    void setAssignmentDataHolder(String json);
}
