/*
 * Holds the fields of a version 0 Offset request for a single topic partition. The API key and
 * version come from Constants, and the header ids come from Request.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

import com.quasavex.nuke.common.module.kafka.Constants;

/**
 * Offset request (v0) for one partition of one topic; time -1 asks for the latest offset, -2 for the earliest.
 */
public class OffsetRequest extends Request {

    /**
     * Replica id field of the request; it stays 0 unless set.
     */
    private int replicaId;

    private String topicName;

    private int partition;

    /**
     * Kafka takes any value other than the two special ones as a timestamp in milliseconds.
     */
    private long time;

    @Override
    public Short getApiKey() {
        return Constants.OFFSET_API_KEY;
    }

    @Override
    public Short getApiVersion() {
        return Constants.OFFSET_API_VERSION;
    }

    public int getReplicaId() {
        return replicaId;
    }

    public void setReplicaId(int replicaId) {
        this.replicaId = replicaId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
