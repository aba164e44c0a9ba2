package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.Constants;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a Produce request frame for one topic; each partition's values are sent as a single
 * GZIP-compressed wrapper message.
 */
public class ProduceRequestEncoder implements RequestEncoder<ProduceRequest> {
    private final static Logger LOGGER = LoggerFactory.getLogger(ProduceRequestEncoder.class);

    @Override
    public byte[] encode(ProduceRequest produceRequest) throws IOException {
        ByteArrayOutputStream messageOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(messageOutputStream);

        // 1. Size of the request
        // Placeholder
        dataOutputStream.writeInt(0);

        // 2. RequestMessage -> RequestOrResponse -> ApiKey(short) + ApiVersion(short) + CorrelationId(int) + ClientId(type string)
        dataOutputStream.writeShort(produceRequest.getApiKey());
        dataOutputStream.writeShort(produceRequest.getApiVersion());
        dataOutputStream.writeInt(produceRequest.getCorrelationId());
        writeString(dataOutputStream, produceRequest.getClientId());

        // 3. ProduceRequest -> RequestMessage -> RequiredAcks(short) + Timeout(int)
        dataOutputStream.writeShort(produceRequest.getRequiredAcks());
        dataOutputStream.writeInt(produceRequest.getTimeout());

        // 4. Iterate all (TopicName PartitionMessages)
        // Only 1 topic supported
        dataOutputStream.writeInt(1);

        writeString(dataOutputStream, produceRequest.getTopicName());
        Map<Integer, List<String>> partitionMessages = produceRequest.getPartitionMessages();
        // The count comes from the same map the loop iterates, so it always matches the number of
        // partition entries written.
        dataOutputStream.writeInt(partitionMessages.keySet().size());
        // Iterate all (Partition MessageSet)
        for (Integer partition : partitionMessages.keySet()) {
            dataOutputStream.writeInt(partition);
            byte[] messageSet = encodeMessageSet(produceRequest.getTopicName(), partitionMessages.get(partition));
            dataOutputStream.write(messageSet);
        }
        // Closing flushes the data stream before its bytes are copied out.
        dataOutputStream.close();

        // reset the size of request
        ByteBuffer byteBuffer = ByteBuffer.wrap(messageOutputStream.toByteArray());
        // This is an absolute write at index 0, and the stored size excludes the 4-byte prefix.
        byteBuffer.putInt(0, messageOutputStream.size() - 4);
        return byteBuffer.array();
    }

    private void writeString(DataOutputStream dataOutputStream, String str) throws IOException {
        byte[] bytes = stringToBytes(str);
        dataOutputStream.writeShort(bytes.length);
        dataOutputStream.write(bytes);
    }

    private static byte[] stringToBytes(String str) {
        return str.getBytes(Constants.UTF8);
    }

    /**
     * Returns the 4-byte message set size followed by one wrapper message whose value is the
     * gzipped concatenation of the inner messages.
     */
    private static byte[] encodeMessageSet(String topic, List<String> valueList) throws IOException {
        // 2. Encode all messages into MessageSet
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (String value : valueList) {
            // Null, empty and whitespace-only values are dropped. If every value is dropped, the
            // wrapper still carries an empty gzip stream.
            if (StringUtils.isNotBlank(value)) {
                byte[] messageBytes = encodeMessage(
                        stringToBytes("SampleCorp"), stringToBytes(value),
                        (byte) 0    // no compression
                );
                byteArrayOutputStream.write(messageBytes);
            }
        }
        // 3. Zip all messages
        ByteArrayOutputStream gzipByteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(gzipByteArrayOutputStream);
        gzipOutputStream.write(byteArrayOutputStream.toByteArray());
        gzipOutputStream.close();
        // The ratio is computed in double arithmetic, so an empty inner set logs Infinity instead
        // of throwing.
        LOGGER.debug(
                "Compression ratio of MessageSet for Topic[{}]: {} / {} = {}",
                topic, gzipByteArrayOutputStream.size(), byteArrayOutputStream.size(),
                (1.0d * gzipByteArrayOutputStream.size()) / byteArrayOutputStream.size()
        );

        // 4. Encode the GZIP messages
        byte[] messageBytes = encodeMessage(
                stringToBytes("SampleCorp"), gzipByteArrayOutputStream.toByteArray(),
                (byte) 1    // GZIP compression
        );
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + messageBytes.length);
        byteBuffer.putInt(messageBytes.length);
        byteBuffer.put(messageBytes);

        return byteBuffer.array();
    }

    /**
     * Returns offset, size and message, and every message carries the same constant key.
     */
    private static byte[] encodeMessage(byte[] keyBytes, byte[] valueBytes, byte compression) {
        // OFFSET(8) + LENGTH(4) + message (CRC + magic + attributes + key length + key + value length + value)
        int keyLength = keyBytes.length;
        int valueLength = valueBytes.length;
        // 14 = CRC 4 + magic 1 + attributes 1 + key length 4 + value length 4. Example: a 3-byte
        // key and a 5-byte value give 22, so the buffer is 34 bytes.
        int messageLength = keyLength + valueLength + 14;
        ByteBuffer activeByteBuffer = ByteBuffer.allocate(12 + messageLength);

        // 1. Offset
        activeByteBuffer.putLong(0);
        // 2. Size (crc + magic + attributes + key length + actual key + value length + actual value)
        activeByteBuffer.putInt(messageLength);
        // 3. CRC: not known yet, so remember its position, skip it and write it once the rest is in place
        int crcPos = activeByteBuffer.position();
        activeByteBuffer.position(crcPos + 4);
        // 4. Magic
        activeByteBuffer.put((byte) 0);
        // 5. Attributes: compress type
        activeByteBuffer.put(compression);
        // 6. Key length
        activeByteBuffer.putInt(keyLength);
        // 7. Actual key
        activeByteBuffer.put(keyBytes);
        // 8. Value length
        activeByteBuffer.putInt(valueLength);
        // 9. Actual value
        activeByteBuffer.put(valueBytes);
        // 10. Calculate the CRC over magic..value and write it into the placeholder
        CRC32 crcSend = new CRC32();
        // Covers magic through value, which is messageLength minus 4 bytes; in the example, 18
        // bytes starting at index 16.
        crcSend.update(activeByteBuffer.array(), crcPos + 4, valueLength + keyLength + 10);
        // The cast keeps the low 32 bits, which hold the whole CRC32.
        activeByteBuffer.putInt(crcPos, (int) crcSend.getValue());
        return activeByteBuffer.array();
    }
}
