package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.Constants;
import com.quasavex.nuke.common.module.kafka.protocol.FetchRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builds a complete Fetch request frame for one topic and one partition, including the 4-byte size
 * prefix.
 */
public class FetchRequestEncoder implements RequestEncoder<FetchRequest> {

    @Override
    public byte[] encode(FetchRequest fetchRequest) throws IOException {
        ByteArrayOutputStream rqOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(rqOutputStream);

        // 1. The size of the request.This is used so the client or server can easily read a single request out of a stream of bytes.
        // Placeholder
        dataOutputStream.writeInt(0);

        // 2. RequestMessage -> RequestOrResponse -> ApiKey(short) + ApiVersion(short) + CorrelationId(int) + ClientId(type string)
        dataOutputStream.writeShort(fetchRequest.getApiKey());
        dataOutputStream.writeShort(fetchRequest.getApiVersion());
        dataOutputStream.writeInt(fetchRequest.getCorrelationId());

        byte[] clientIdBytes = fetchRequest.getClientId().getBytes(Constants.UTF8);
        // The length prefix is a 16-bit short, so the encoded name must stay within 32767 bytes.
        dataOutputStream.writeShort(clientIdBytes.length);
        dataOutputStream.write(clientIdBytes);

        // 3. RequestMessage -> ReplicaId(int) + MaxWaitTime(int) + MinBytes(int)
        dataOutputStream.writeInt(fetchRequest.getReplicaId());
        dataOutputStream.writeInt(fetchRequest.getMaxWaitTime());
        dataOutputStream.writeInt(fetchRequest.getMinBytes());

        // 4. RequestMessage -> [TopicName Partition Offset MaxBytes]
        // Only 1 topic supported
        dataOutputStream.writeInt(1);
        byte[] topicBytes = fetchRequest.getTopicName().getBytes(Constants.UTF8);
        dataOutputStream.writeShort(topicBytes.length);
        dataOutputStream.write(topicBytes);
        // Only 1 partition supported
        dataOutputStream.writeInt(1);
        dataOutputStream.writeInt(fetchRequest.getPartition());
        dataOutputStream.writeLong(fetchRequest.getFetchOffset());
        dataOutputStream.writeInt(fetchRequest.getMaxBytes());

        // raplace the size with actual size
        ByteBuffer byteBuffer = ByteBuffer.wrap(rqOutputStream.toByteArray());
        // This is an absolute write at index 0 of the freshly wrapped buffer, and the size
        // excludes the prefix itself. Example: clientId "ab" and topic "t" give a 55-byte frame,
        // so 51 is stored.
        byteBuffer.putInt(rqOutputStream.size() - 4);

        return byteBuffer.array();
    }

}
