/*
 * Decodes an offset response body into an OffsetResponse. It accepts only one topic, one partition
 * and one offset, which matches the single offset OffsetRequestEncoder asks for; any other count
 * throws DecoderException.
 */
package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.protocol.DecoderException;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetResponse;

import java.nio.ByteBuffer;

public class OffsetResponseDecoder implements ResponseDecoder<OffsetResponse> {

    /**
     * Reads the fields strictly in wire order, starting at the correlation id, so the buffer must
     * be positioned past the size prefix.
     */
    @Override
    public OffsetResponse decode(ByteBuffer byteBuffer) {
        OffsetResponse offsetResponse = new OffsetResponse();
        offsetResponse.setCorrelationId(byteBuffer.getInt());
        int topics = byteBuffer.getInt();
        if (topics != 1) {
            throw new DecoderException("OffsetResponse support only 1 topic, but found [" + topics + "] topics.");
        }
        byte[] topicBytes = new byte[byteBuffer.getShort()];
        byteBuffer.get(topicBytes);
        offsetResponse.setTopicName(new String(topicBytes));

        int partitions = byteBuffer.getInt();
        if (partitions != 1) {
            throw new DecoderException("OffsetResponse support only 1 partition, but found [" + partitions + "] partitions.");
        }
        offsetResponse.setPartition(byteBuffer.getInt());
        offsetResponse.setErrorCode(byteBuffer.getShort());
        // The offsets count comes before the 8-byte offsets, and only its single entry is stored.
        int offsets = byteBuffer.getInt();
        if (offsets != 1) {
            throw new DecoderException("OffsetResponse support only 1 offset, but found [" + offsets + "] offsets.");
        }
        offsetResponse.setOffset(byteBuffer.getLong());
        return offsetResponse;
    }
}
