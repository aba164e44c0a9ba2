/*
 * Collects the messages to write to one topic for a version 0 Produce request, grouped by
 * partition id. addMessage builds the groups, and getPartitionMessages returns the live map, so
 * changes made through it alter the request.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

import com.quasavex.nuke.common.module.kafka.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Produce request (v0) for one topic: the messages to write, grouped by partition.
 */
public class ProduceRequest extends Request {

    /**
     * Kafka acks setting: 0 means no reply, 1 waits for the leader, and -1 waits for all in-sync
     * replicas.
     */
    private short requiredAcks;

    private int timeout;

    private String topicName;

    /**
     * LinkedHashMap keeps partitions in the order each was first added. For example, adding to 2,
     * then 0, then 2 gives keys 2 and 0, with two messages under 2.
     */
    private Map<Integer, List<String>> partitionMessages = new LinkedHashMap<Integer, List<String>>();

    @Override
    public Short getApiKey() {
        return Constants.PRODUCE_API_KEY;
    }

    @Override
    public Short getApiVersion() {
        return Constants.PRODUCE_API_VERSION;
    }

    public short getRequiredAcks() {
        return requiredAcks;
    }

    public void setRequiredAcks(short requiredAcks) {
        this.requiredAcks = requiredAcks;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Creates the list on the first message for a partition; later messages are appended in call
     * order.
     */
    public void addMessage(int partition, String message) {
        List<String> messages = partitionMessages.get(partition);
        if (messages == null) {
            messages = new ArrayList<String>();
            partitionMessages.put(partition, messages);
        }
        messages.add(message);
    }

    public Map<Integer, List<String>> getPartitionMessages() {
        return partitionMessages;
    }
}
