package com.quasavex.nuke.common.module.kafka.meta;

import java.util.List;
import java.util.Map;

/**
 * Metadata of one topic: its partitions and the brokers of the cluster by id.
 */
public class MetaData {

    private final String topicName;

    private final List<Partition> topicPartitions;

    private final Map<Integer, Broker> brokers;

    public MetaData(String topicName, List<Partition> topicPartitions, Map<Integer, Broker> brokers) {
        this.topicName = topicName;
        this.topicPartitions = topicPartitions;
        this.brokers = brokers;
    }

    public String getTopicName() {
        return topicName;
    }

    public List<Partition> getTopicPartitions() {
        return topicPartitions;
    }

    /**
     * The broker with this id, or null.
     */
    public Broker getBroker(int brokerId) {
        return brokers.get(brokerId);
    }

    /**
     * The partition with this id, or null.
     */
    public Partition getPartition(int partId) {
        for (Partition partition : topicPartitions) {
            if (partition.getPartId() == partId) {
                return partition;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "MetaData[topic=" + topicName + ", partitions=" + topicPartitions + ", brokers=" + brokers.values() + "]";
    }
}
