/*
 * Decodes a fetch response body for one topic and one partition into a FetchResponse, collecting
 * message values and the offsets of the messages read. decode reads the header fields in a fixed
 * order, then walks the message set. Plain values are added directly. Gzip-wrapped values go to
 * readGzipMessageSet, which inflates them and walks the inner message set in the same way. Keys
 * are skipped, null values are dropped, and a last message cut short by the end of the buffer
 * stops the walk instead of failing.
 */
package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.protocol.DecoderException;
import com.quasavex.nuke.common.module.kafka.protocol.FetchResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class FetchResponseDecoder implements ResponseDecoder<FetchResponse> {

    /**
     * Expects the buffer to be positioned at the correlation id, past any size prefix, and reads
     * it forward. A topic or partition count other than one throws DecoderException.
     */
    @Override
    public FetchResponse decode(ByteBuffer byteBuffer) {
        FetchResponse fetchResponse = new FetchResponse();
        fetchResponse.setCorrelationId(byteBuffer.getInt());
        int topics = byteBuffer.getInt();
        if (topics != 1) {
            throw new DecoderException("FetchResponse support only 1 topic, but found [" + topics + "] topics.");
        }
        byte[] topicBytes = new byte[byteBuffer.getShort()];
        byteBuffer.get(topicBytes);
        fetchResponse.setTopicName(new String(topicBytes));

        int partitions = byteBuffer.getInt();
        if (partitions != 1) {
            throw new DecoderException("FetchResponse support only 1 partition, but found [" + partitions + "] partitions.");
        }
        fetchResponse.setPartition(byteBuffer.getInt());
        fetchResponse.setErrorCode(byteBuffer.getShort());
        fetchResponse.setHighWaterMarkOffset(byteBuffer.getLong());
        // Skips the four-byte message-set size; the loop below goes by the bytes left in the
        // buffer instead.
        byteBuffer.position(byteBuffer.position() + 4);
        // Each entry starts with an 8-byte offset and a 4-byte length, so at least 13 bytes must
        // remain before another entry is tried.
        while (byteBuffer.hasRemaining() && byteBuffer.remaining() > 12) {
            long offset = byteBuffer.getLong();
            int messageLength = byteBuffer.getInt();
            // A last message cut off by the fetch size is left unread. For example, with 20 bytes
            // left before the entry header, 8 remain after it, and a length of 30 ends the loop.
            if (messageLength > byteBuffer.remaining()) break;

            // Called once per complete message, so after the loop the last call carries the offset
            // of the last complete message, including one whose value is null.
            fetchResponse.setOffset(offset);

            // Skips the 4-byte CRC and the 1-byte magic, so the next byte read is the attributes
            // byte.
            byteBuffer.position(byteBuffer.position() + 5);

            byte compressionAttribute = byteBuffer.get();

            int keyLength = byteBuffer.getInt();
            if (keyLength != -1) {
                // Just ignore key
                byteBuffer.position(byteBuffer.position() + keyLength);
            }
            int valueLength = byteBuffer.getInt();
            if (valueLength == -1) {
                continue;
            }

            byte[] valueBytes = new byte[valueLength];
            byteBuffer.get(valueBytes);

            // An attributes value of 0 means a raw value, 1 means a gzip-wrapped inner message
            // set, and any other value throws IllegalStateException.
            if (0 == compressionAttribute) {
                // no compression
                fetchResponse.addMessage(valueBytes);
            } else if (1 == compressionAttribute) {
                // GZIP
                readGzipMessageSet(valueBytes, fetchResponse);
            } else {
                throw new IllegalStateException("Unsupported compression type: " + compressionAttribute);
            }
        }
        return fetchResponse;
    }

    /**
     * Inflates the whole wrapped value, then reads the inner messages with the same offset,
     * length, key and value layout. Any exception, including an inner tail shorter than the
     * 12-byte entry header, is rethrown as IllegalStateException.
     */
    private void readGzipMessageSet(byte[] gzipMessage, FetchResponse fetchResponse) {
        try {
            // 1 - gunzip
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(gzipMessage));
            IOUtils.copy(gzipInputStream, byteArrayOutputStream);

            ByteBuffer messageSetByteBuffer = ByteBuffer.wrap(byteArrayOutputStream.toByteArray());
            while (messageSetByteBuffer.hasRemaining()) {
                long offset = messageSetByteBuffer.getLong();
                int messageLength = messageSetByteBuffer.getInt();
                if (messageLength > messageSetByteBuffer.remaining()) break;

                fetchResponse.setOffset(offset);

                // Six bytes are skipped here: CRC, magic and attributes, so inner messages are
                // always taken as uncompressed.
                messageSetByteBuffer.position(messageSetByteBuffer.position() + 6);

                int keyLength = messageSetByteBuffer.getInt();
                if (keyLength != -1) {
                    // Just ignore key
                    messageSetByteBuffer.position(messageSetByteBuffer.position() + keyLength);
                }
                int valueLength = messageSetByteBuffer.getInt();
                if (valueLength == -1) {
                    continue;
                }
                byte[] valueBytes = new byte[valueLength];
                messageSetByteBuffer.get(valueBytes);
                fetchResponse.addMessage(valueBytes);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Read GZIP MessageSet failed", e);
        }
    }
}
