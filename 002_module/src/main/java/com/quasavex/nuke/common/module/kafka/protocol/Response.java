package com.quasavex.nuke.common.module.kafka.protocol;

/**
 * Common part of a response: the CorrelationId of its request and the (single) topic it is about.
 */
public abstract class Response {

    private Integer correlationId;

    private String topicName;

    public Integer getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(int correlationId) {
        this.correlationId = correlationId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
