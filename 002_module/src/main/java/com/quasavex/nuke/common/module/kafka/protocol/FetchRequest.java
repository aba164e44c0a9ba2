/*
 * Holds the fields of a version 0 Fetch request for a single topic partition as mutable
 * properties. The API key and version come from Constants, and the correlation and client ids come
 * from Request. Nothing here checks the values: numbers left unset stay 0 and topicName stays
 * null.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

import com.quasavex.nuke.common.module.kafka.Constants;

/**
 * Fetch request (v0) for one partition of one topic.
 */
public class FetchRequest extends Request {

    /**
     * Kafka's replica id field, which ordinary consumers send as -1.
     */
    private int replicaId;

    /**
     * How long the broker may wait for minBytes of data to build up.
     */
    private int maxWaitTime;

    private int minBytes;

    /**
     * Upper bound on the bytes returned for the partition.
     */
    private int maxBytes;

    /**
     * Offset of the first message to read from the partition.
     */
    private long fetchOffset;

    private String topicName;

    private int partition;

    @Override
    public Short getApiKey() {
        return Constants.FETCH_API_KEY;
    }

    @Override
    public Short getApiVersion() {
        return Constants.FETCH_API_VERSION;
    }

    public int getReplicaId() {
        return replicaId;
    }

    public void setReplicaId(int replicaId) {
        this.replicaId = replicaId;
    }

    public int getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public int getMinBytes() {
        return minBytes;
    }

    public void setMinBytes(int minBytes) {
        this.minBytes = minBytes;
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public long getFetchOffset() {
        return fetchOffset;
    }

    public void setFetchOffset(long fetchOffset) {
        this.fetchOffset = fetchOffset;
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
}
