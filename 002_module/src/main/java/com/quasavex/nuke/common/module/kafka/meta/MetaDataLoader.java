/*
 * Fetches a topic's partition leaders and the cluster's brokers by sending a version 0 Metadata
 * request over a plain socket, and caches the result per topic for the refresh period.
 * loadMetaData checks the cache first, then tries each bootstrap server in turn through
 * requestMetaData. requestMetaData opens a socket, writes the bytes built by encode, reads one
 * length-prefixed response and passes it to decode. The maps metaDatas and loadTimes are written
 * together and are read only inside the synchronized loadMetaData. If every server throws
 * IOException, the call ends in an IllegalStateException whose cause is the last IOException.
 */
package com.quasavex.nuke.common.module.kafka.meta;

import com.quasavex.nuke.common.module.kafka.Constants;
import com.quasavex.nuke.common.module.kafka.KafkaError;
import com.quasavex.nuke.common.module.kafka.protocol.DecoderException;
import com.google.common.base.Splitter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the metadata of a topic with a Metadata request (v0) to one of the bootstrap brokers,
 * and keeps it for the refresh period (in seconds).
 */
public class MetaDataLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetaDataLoader.class);

    private static final String CLIENT_ID = "nuke-kafka-metadata-loader";

    private static final int SOCKET_TIMEOUT_MILLIS = 30000;

    /**
     * Shared across calls so that each request gets a new id; decode rejects a response whose id
     * differs from the one just sent.
     */
    private final AtomicInteger correlationId = new AtomicInteger();

    private final List<String> bootstrapServers;

    /**
     * The constructor argument is in seconds; for example, 300 becomes 300000 ms.
     */
    private final long refreshPeriodMillis;

    private final Map<String, MetaData> metaDatas = new HashMap<String, MetaData>();

    /**
     * Keyed by topic. A time is put here right after each MetaData is put in metaDatas, so the
     * freshness check finds a time whenever a cached entry exists.
     */
    private final Map<String, Long> loadTimes = new HashMap<String, Long>();

    public MetaDataLoader(String bootstrapServers, long refreshPeriod) {
        // For input "a:9092, b:9092," the blanks are trimmed and the empty piece after the
        // trailing comma is dropped, giving two servers.
        this.bootstrapServers = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(bootstrapServers);
        this.refreshPeriodMillis = refreshPeriod * 1000;
    }

    public synchronized MetaData loadMetaData(String topic) {
        MetaData metaData = metaDatas.get(topic);
        // A cached entry is reused while it is younger than the period; with a period of 0, every
        // call goes to the network.
        if (metaData != null && System.currentTimeMillis() - loadTimes.get(topic) < refreshPeriodMillis) {
            return metaData;
        }
        IOException lastException = null;
        // Servers are tried in list order and the first success returns. Only IOException moves on
        // to the next server; a DecoderException or IllegalStateException from decode leaves the
        // method at once. An empty list skips the loop and throws with a null cause.
        for (String server : bootstrapServers) {
            try {
                metaData = requestMetaData(server, topic);
                metaDatas.put(topic, metaData);
                loadTimes.put(topic, System.currentTimeMillis());
                LOGGER.debug("Loaded {} from [{}]", metaData, server);
                return metaData;
            } catch (IOException e) {
                LOGGER.warn("Load metadata of topic [" + topic + "] from [" + server + "] failed", e);
                lastException = e;
            }
        }
        throw new IllegalStateException("Load metadata of topic [" + topic + "] failed from " + bootstrapServers, lastException);
    }

    private MetaData requestMetaData(String server, String topic) throws IOException {
        // The server must be in host:port form; it is split at the last colon, so "host:9092"
        // gives host "host" and port 9092.
        int colon = server.lastIndexOf(':');
        Socket socket = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
        try {
            // Each blocking read waits at most 30 seconds. A timeout is raised as an IOException,
            // which sends loadMetaData on to the next server.
            socket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
            int id = correlationId.incrementAndGet();
            socket.getOutputStream().write(encode(id, topic));
            socket.getOutputStream().flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The response begins with a 4-byte length that does not count itself; exactly that
            // many bytes are read before decoding.
            byte[] response = new byte[in.readInt()];
            in.readFully(response);
            return decode(ByteBuffer.wrap(response), id, topic);
        } finally {
            // Runs on success and on failure, so the socket is closed either way.
            IOUtils.closeQuietly(socket);
        }
    }

    /**
     * Size + ApiKey(3) + ApiVersion(0) + CorrelationId + ClientId + [TopicName] (one topic).
     */
    static byte[] encode(int correlationId, String topic) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Reserves four bytes for the size, which are overwritten once the total length is known.
        out.writeInt(0);
        out.writeShort(Constants.METADATA_API_KEY);
        out.writeShort(Constants.METADATA_API_VERSION);
        out.writeInt(correlationId);
        writeString(out, CLIENT_ID);
        // Topic array count: the request always names one topic.
        out.writeInt(1);
        writeString(out, topic);
        out.close();
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes.toByteArray());
        // The size excludes its own 4 bytes. For topic "t", the header takes 12 bytes, the client
        // id string 28, the count 4 and the topic 3, for a total of 47; the size written is 43.
        byteBuffer.putInt(0, bytes.size() - 4);
        return byteBuffer.array();
    }

    /**
     * CorrelationId + [NodeId Host Port] + [TopicErrorCode TopicName [PartitionErrorCode PartitionId Leader [Replicas] [Isr]]].
     */
    static MetaData decode(ByteBuffer buffer, int correlationId, String topic) {
        // requestMetaData has already consumed the size prefix, so the buffer starts at
        // CorrelationId.
        int responseCorrelationId = buffer.getInt();
        if (responseCorrelationId != correlationId) {
            throw new DecoderException("Metadata response for CorrelationId [" + responseCorrelationId + "] but expected [" + correlationId + "]");
        }
        Map<Integer, Broker> brokers = new HashMap<Integer, Broker>();
        int brokerCount = buffer.getInt();
        for (int i = 0; i < brokerCount; i++) {
            int nodeId = buffer.getInt();
            String host = readString(buffer);
            // Follows the wire order: the host string is read first, then the port is read by
            // getInt.
            brokers.put(nodeId, new Broker(nodeId, host, buffer.getInt()));
        }
        int topicCount = buffer.getInt();
        for (int i = 0; i < topicCount; i++) {
            short topicErrorCode = buffer.getShort();
            String topicName = readString(buffer);
            List<Partition> partitions = new ArrayList<Partition>();
            int partitionCount = buffer.getInt();
            for (int j = 0; j < partitionCount; j++) {
                // Reads past the partition error code without keeping it; only the topic-level
                // code is checked.
                buffer.getShort();
                int partId = buffer.getInt();
                int leader = buffer.getInt();
                int replicas = buffer.getInt();
                // Skips the replica and ISR id lists; each id takes 4 bytes, so 3 replicas move
                // the position forward by 12.
                buffer.position(buffer.position() + 4 * replicas);
                int isr = buffer.getInt();
                buffer.position(buffer.position() + 4 * isr);
                partitions.add(new Partition(partId, leader));
            }
            // Every topic entry is parsed in full, even topics not asked for, so that the position
            // lands on the next entry. The first entry whose name matches is returned.
            if (topic.equals(topicName)) {
                if (topicErrorCode != KafkaError.NoError.getCode()) {
                    throw new IllegalStateException("Metadata of topic [" + topic + "] has error code [" + topicErrorCode + "]");
                }
                return new MetaData(topicName, partitions, brokers);
            }
        }
        throw new DecoderException("Metadata response has no topic [" + topic + "]");
    }

    private static void writeString(DataOutputStream out, String str) throws IOException {
        // A Kafka string is a 2-byte length followed by the UTF-8 bytes; the length counts bytes,
        // not chars.
        byte[] bytes = str.getBytes(Constants.UTF8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    private static String readString(ByteBuffer buffer) {
        // Reads the 2-byte length, then exactly that many bytes.
        byte[] bytes = new byte[buffer.getShort()];
        buffer.get(bytes);
        return new String(bytes, Constants.UTF8);
    }
}
