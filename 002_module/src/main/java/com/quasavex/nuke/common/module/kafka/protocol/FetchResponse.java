/*
 * Holds one partition's result from a version 0 Fetch response. It is filled through the setters
 * and addMessage, and callers read the decoded messages, the error code and the offset of the last
 * message. The correlation id and topic come from Response.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

import com.quasavex.nuke.common.module.kafka.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetch response (v0) for one partition: its error code, high water mark, the messages read and
 * the offset of the last message read (null when none).
 */
public class FetchResponse extends Response {

    private int partition;

    private short errorCode;

    private long highWaterMarkOffset;

    /**
     * Boxed, so it stays null until setOffset is first called; a caller can use that to tell that
     * no message offset was recorded.
     */
    private Long offset;

    private List<String> messages = new ArrayList<String>();

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public short getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(short errorCode) {
        this.errorCode = errorCode;
    }

    public void setHighWaterMarkOffset(long highWaterMarkOffset) {
        this.highWaterMarkOffset = highWaterMarkOffset;
    }

    public Long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void addMessage(byte[] message) {
        // Each message is turned into text with UTF-8 as it is added; the list keeps messages in
        // the order they were added.
        this.messages.add(new String(message, Constants.UTF8));
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public String toString() {
        // Prints the message count instead of the messages, so a large fetch still gives a short
        // line.
        return "FetchResponse[correlationId=" + getCorrelationId() + ", topic=" + getTopicName() + ", partition=" + partition
                + ", errorCode=" + errorCode + ", highWaterMarkOffset=" + highWaterMarkOffset + ", offset=" + offset
                + ", messages=" + messages.size() + "]";
    }
}
