/*
 * Decodes a produce response for one topic into a ProduceResponse holding the correlation id, the
 * topic name and a map of error codes by partition. Fields are read in wire order from the
 * buffer's current position, and the returned object is built only after every read succeeds.
 */
package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.protocol.DecoderException;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceResponse;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ProduceResponseDecoder implements ResponseDecoder<ProduceResponse> {
    @Override
    public ProduceResponse decode(ByteBuffer byteBuffer) {
        int correlationId = byteBuffer.getInt();

        int topics = byteBuffer.getInt();
        if (topics != 1) {
            // we support only 1 topic for now
            throw new DecoderException("ProduceResponse support only 1 topic, but found [" + topics + "] topics.");
        }

        // READ TOPIC NAME
        String topicName = readString(byteBuffer);

        // READ PARTITION STATUS
        Map<Integer, Short> partitionStatus = new HashMap<Integer, Short>();
        // iterate all partitions
        int partitionSize = byteBuffer.getInt();
        // Each partition entry takes 14 bytes: partition id, error code, and an offset that is
        // read and discarded. A repeated partition id overwrites the earlier error code in the
        // map.
        for (int i = 0; i < partitionSize; i++) {
            int partition = byteBuffer.getInt();
            short error = byteBuffer.getShort();
            // skip the offset
            byteBuffer.getLong();

            partitionStatus.put(partition, error);
        }

        ProduceResponse produceResponse = new ProduceResponse();
        produceResponse.setCorrelationId(correlationId);
        produceResponse.setTopicName(topicName);
        produceResponse.setPartitionStatus(partitionStatus);
        return produceResponse;
    }

    /**
     * Reads a string as a signed 2-byte length followed by that many bytes.
     */
    private String readString(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[byteBuffer.getShort()];
        byteBuffer.get(bytes);
        return new String(bytes);
    }
}
