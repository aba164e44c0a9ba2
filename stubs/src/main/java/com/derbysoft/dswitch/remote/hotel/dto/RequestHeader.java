/* Stand-in for the DerbySoft DSwitch Storage API's RequestHeader, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

public class RequestHeader {

    private String source;
    private String destination;
    private String taskId;

    public RequestHeader() {
    }

    public RequestHeader(String source, String destination, String taskId) {
        this.source = source;
        this.destination = destination;
        this.taskId = taskId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
