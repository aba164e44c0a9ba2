/*
 * Holds one partition's result from a version 0 Offset request: its error code and a single
 * offset, both set through setters. The correlation id and topic come from Response.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

/**
 * Offset response (v0) for one partition.
 */
public class OffsetResponse extends Response {

    private int partition;

    private short errorCode;

    /**
     * A primitive, so it reads 0 until set, unlike FetchResponse's offset, which stays null.
     */
    private long offset;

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

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "OffsetResponse[correlationId=" + getCorrelationId() + ", topic=" + getTopicName() + ", partition=" + partition
                + ", errorCode=" + errorCode + ", offset=" + offset + "]";
    }
}
