/*
 * Holds the error code of each partition from a version 0 Produce response, keyed by partition id.
 * The map is stored as given and stays null until it is set.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

import java.util.Map;

/**
 * Produce response (v0): the error code of each partition written.
 */
public class ProduceResponse extends Response {

    private Map<Integer, Short> partitionStatus;

    public Map<Integer, Short> getPartitionStatus() {
        return partitionStatus;
    }

    public void setPartitionStatus(Map<Integer, Short> partitionStatus) {
        this.partitionStatus = partitionStatus;
    }

    @Override
    public String toString() {
        return "ProduceResponse[correlationId=" + getCorrelationId() + ", topic=" + getTopicName() + ", partitionStatus="
                + partitionStatus + "]";
    }
}
