package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.Constants;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builds a complete Offset request frame for one topic and one partition, including the size
 * prefix.
 */
public class OffsetRequestEncoder implements RequestEncoder<OffsetRequest> {

    @Override
    public byte[] encode(OffsetRequest offsetRequest) throws IOException {
        ByteArrayOutputStream rqOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(rqOutputStream);

        // 1. The size of the request.This is used so the client or server can easily read a single request out of a stream of bytes.
        // Placeholder
        dataOutputStream.writeInt(0);

        // 2. RequestMessage -> RequestOrResponse -> ApiKey(short) + ApiVersion(short) + CorrelationId(int) + ClientId(type string)
        dataOutputStream.writeShort(offsetRequest.getApiKey());
        dataOutputStream.writeShort(offsetRequest.getApiVersion());
        dataOutputStream.writeInt(offsetRequest.getCorrelationId());

        byte[] clientIdBytes = offsetRequest.getClientId().getBytes(Constants.UTF8);
        // The length prefix is a 16-bit short, so names must stay within 32767 bytes.
        dataOutputStream.writeShort(clientIdBytes.length);
        dataOutputStream.write(clientIdBytes);

        // 3. RequestMessage -> ReplicaId(int)
        dataOutputStream.writeInt(offsetRequest.getReplicaId());

        // 4. RequestMessage -> [TopicName Partition] Time MaxNumberOfOffsets
        // Only 1 topic supported
        dataOutputStream.writeInt(1);
        byte[] topicBytes = offsetRequest.getTopicName().getBytes(Constants.UTF8);
        dataOutputStream.writeShort(topicBytes.length);
        dataOutputStream.write(topicBytes);
        // Only 1 partition supported
        dataOutputStream.writeInt(1);
        dataOutputStream.writeInt(offsetRequest.getPartition());
        dataOutputStream.writeLong(offsetRequest.getTime());
        // MaxNumberOfOffsets is fixed at 1, matching OffsetResponseDecoder, which rejects any
        // other count.
        dataOutputStream.writeInt(1);

        // raplace the size with actual size
        ByteBuffer byteBuffer = ByteBuffer.wrap(rqOutputStream.toByteArray());
        // This is an absolute write at index 0, and the stored size excludes the 4-byte prefix
        // itself.
        byteBuffer.putInt(rqOutputStream.size() - 4);

        return byteBuffer.array();
    }

}
