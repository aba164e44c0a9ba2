/*
 * Holds one logged request and response exchange, tied to an operation id, a reservation id and a
 * split reservation id. The constructor takes these three ids from a StreamLogKey. bindRequest
 * then fills in the request id, request text and alias in one chained call, and the response is
 * set on its own through its setter. StreamLogService.getAndRemoveStreamLogs returns collections
 * of these objects for a key.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.module.annotation.CoverageIgnore;
import com.google.common.base.Objects;

public class StreamLog {

    private String operationId;
    private String derbyReservationId;
    private String splitDerbyReservationId;

    /**
     * Raw request and response payloads, stored as given.
     */
    private String request;
    private String response;

    private String alias;

    private String requestId;

    /**
     * A null key does not throw. It leaves all three ids null, and they can be filled in later
     * through the setters.
     */
    public StreamLog(StreamLogKey streamLogKey) {
        if (streamLogKey == null) {
            return;
        }

        // The key's values are copied at construction, so later setter calls on the key do not
        // change this log.
        this.operationId = streamLogKey.getOperationId();
        this.derbyReservationId = streamLogKey.getDerbyReservationId();
        this.splitDerbyReservationId = streamLogKey.getSplitDerbyReservationId();
    }

    /**
     * Overwrites any earlier request, alias and request id and leaves the response unchanged. It
     * returns this, so a call such as new StreamLog(key).bindRequest(id, body, alias) builds a
     * ready log in one expression.
     */
    public StreamLog bindRequest(String requestId, String request, String alias) {
        this.request = request;
        this.alias = alias;
        this.requestId = requestId;

        return this;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getDerbyReservationId() {
        return derbyReservationId;
    }

    public void setDerbyReservationId(String derbyReservationId) {
        this.derbyReservationId = derbyReservationId;
    }

    public String getSplitDerbyReservationId() {
        return splitDerbyReservationId;
    }

    public void setSplitDerbyReservationId(String splitDerbyReservationId) {
        this.splitDerbyReservationId = splitDerbyReservationId;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @CoverageIgnore
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), operationId, derbyReservationId, splitDerbyReservationId, request,
                response, alias, requestId);
    }

    @CoverageIgnore
    @Override
    public boolean equals(Object object) {

        if (object instanceof StreamLog) {
            if (!super.equals(object)) {
                return false;
            }
            StreamLog that = (StreamLog)object;
            return Objects.equal(this.operationId, that.operationId)
                    && Objects.equal(this.derbyReservationId, that.derbyReservationId)
                    && Objects.equal(this.splitDerbyReservationId, that.splitDerbyReservationId)
                    && Objects.equal(this.request, that.request) && Objects.equal(this.response, that.response)
                    && Objects.equal(this.alias, that.alias) && Objects.equal(this.requestId, that.requestId);
        }
        return false;
    }

    @CoverageIgnore
    @Override
    public String toString() {
        // Prints every field, including the full request and response text, so the output grows
        // with the size of the payloads.
        return Objects.toStringHelper(this).add("operationId", operationId)
                .add("derbyReservationId", derbyReservationId).add("splitDerbyReservationId", splitDerbyReservationId)
                .add("request", request).add("response", response).add("alias", alias).add("requestId", requestId)
                .toString();

    }

    /**
     * Mutable holder for the three ids that identify a log. It is read only when a StreamLog is
     * constructed.
     */
    public static class StreamLogKey {
        private String operationId;
        private String derbyReservationId;
        private String splitDerbyReservationId;

        public StreamLogKey(String operationId, String derbyReservationId, String splitDerbyReservationId) {
            this.operationId = operationId;
            this.derbyReservationId = derbyReservationId;
            this.splitDerbyReservationId = splitDerbyReservationId;
        }

        public String getOperationId() {
            return operationId;
        }

        public void setOperationId(String operationId) {
            this.operationId = operationId;
        }

        public String getDerbyReservationId() {
            return derbyReservationId;
        }

        public void setDerbyReservationId(String derbyReservationId) {
            this.derbyReservationId = derbyReservationId;
        }

        public String getSplitDerbyReservationId() {
            return splitDerbyReservationId;
        }

        public void setSplitDerbyReservationId(String splitDerbyReservationId) {
            this.splitDerbyReservationId = splitDerbyReservationId;
        }

    }
}
