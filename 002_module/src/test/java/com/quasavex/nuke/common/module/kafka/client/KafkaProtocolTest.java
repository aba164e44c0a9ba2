/*
 * Checks the client's v0 request and response encoding against a loopback server socket whose
 * accept thread decodes each framed request and writes a hand-built reply. Each test must call
 * startBroker first: it opens server and starts the thread, which hands every connection to serve
 * until the client closes it. serve appends a one-line summary of each request to seen. For
 * produce it also keeps the raw message set in producedMessageSet, which the fetch branch echoes
 * back, so fetch must follow produce against the same server. The first test drives produce, fetch
 * and offset through KafkaSocket; the second drives metadata through MetaDataLoader.
 */
package com.quasavex.nuke.common.module.kafka.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quasavex.nuke.common.module.kafka.Constants;
import com.quasavex.nuke.common.module.kafka.meta.Broker;
import com.quasavex.nuke.common.module.kafka.meta.MetaData;
import com.quasavex.nuke.common.module.kafka.meta.MetaDataLoader;
import com.quasavex.nuke.common.module.kafka.protocol.FetchRequest;
import com.quasavex.nuke.common.module.kafka.protocol.FetchResponse;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetRequest;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetResponse;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceRequest;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * The v0 wire form of the client against a loopback peer that answers as a broker would.
 */
public class KafkaProtocolTest {

    /**
     * Opened by startBroker on a free loopback port; closing it in stop makes the blocked accept
     * throw, which ends the accept thread.
     */
    private ServerSocket server;

    /**
     * Written from the accept thread and read from the test thread, one summary per request in
     * arrival order.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();

    /**
     * Message-set bytes of the last produce request, copied verbatim into the next fetch response.
     */
    private byte[] producedMessageSet;

    @After
    public void stop() throws IOException {
        // Every test starts the server first, so server is set here.
        server.close();
    }

    @Test
    public void producedMessagesComeBackThroughFetchAndOffset() throws Exception {
        startBroker();
        KafkaSocket socket = new KafkaSocket(new Broker(1, "127.0.0.1", server.getLocalPort()));
        socket.connect();

        ProduceRequest produce = new ProduceRequest();
        produce.setCorrelationId(7);
        produce.setClientId("producer");
        produce.setTopicName("logs");
        produce.setRequiredAcks((short) 1);
        produce.setTimeout(3000);
        produce.addMessage(0, "first");
        produce.addMessage(0, "second");
        socket.sendRequest(produce);
        ProduceResponse produced = socket.receiveResponse(ProduceResponse.class);
        assertEquals(Integer.valueOf(7), produced.getCorrelationId());
        // Element 0 is the error code the produce branch writes as 0.
        assertEquals(Short.valueOf((short) 0), produced.getPartitionStatus().get(0));

        FetchRequest fetch = new FetchRequest();
        fetch.setCorrelationId(8);
        fetch.setClientId("consumer");
        fetch.setReplicaId(-1);
        fetch.setMaxWaitTime(100);
        fetch.setMinBytes(1);
        fetch.setMaxBytes(4096);
        fetch.setFetchOffset(0);
        fetch.setTopicName("logs");
        fetch.setPartition(0);
        socket.sendRequest(fetch);
        FetchResponse fetched = socket.receiveResponse(FetchResponse.class);
        assertEquals(Integer.valueOf(8), fetched.getCorrelationId());
        // "first" and "second" come from the echoed produce bytes and "third" from plainMessage;
        // the 20-byte truncated message at offset 10 must not show up.
        assertEquals(Arrays.asList("first", "second", "third"), fetched.getMessages());
        // 9 is the offset of "third", the last complete message, not the value 11 written after
        // the error code.
        assertEquals(Long.valueOf(9), fetched.getOffset());

        OffsetRequest offset = new OffsetRequest();
        offset.setCorrelationId(9);
        offset.setClientId("consumer");
        offset.setReplicaId(-1);
        offset.setTopicName("logs");
        offset.setPartition(0);
        offset.setTime(-1L);
        socket.sendRequest(offset);
        // 10 is the single offset the offset branch writes back.
        assertEquals(10L, socket.receiveResponse(OffsetResponse.class).getOffset());
        socket.close();

        // The summaries show the fields the server decoded, such as the acks, timeout and max
        // bytes set above and time -1.
        assertEquals(Arrays.asList("produce producer acks=1 timeout=3000 logs/0", "fetch consumer logs/0 from 0 max 4096",
                "offset consumer logs/0 time -1"), seen);
    }

    @Test
    public void metaDataIsAskedOnceAndNamesTheLeaderOfEachPartition() throws Exception {
        startBroker();
        int dead;
        // Binding port 0 and closing the socket at once gives a loopback port with nothing
        // listening, so the loader's first address fails.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            dead = free.getLocalPort();
        }
        // The first address is the dead port and the second the live server, so the loader has to
        // move past a failed address to get metadata.
        MetaDataLoader loader = new MetaDataLoader("127.0.0.1:" + dead + ", 127.0.0.1:" + server.getLocalPort(), 300);
        MetaData metaData = loader.loadMetaData("logs");
        // The second call returns the same object, and seen then holds a single metadata request,
        // so the result is cached per topic.
        assertSame(metaData, loader.loadMetaData("logs"));
        assertEquals(Arrays.asList("metadata logs"), seen);
        // The server writes leader 2 - partition: partition 0 leads on broker 2 (port 9091 + 2 =
        // 9093), partition 1 on broker 1 (9092). Those ports only appear in the metadata; nothing
        // listens there.
        assertEquals(new Broker(2, "127.0.0.1", 9093), metaData.getBroker(metaData.getPartition(0).getLeader()));
        assertEquals(new Broker(1, "127.0.0.1", 9092), metaData.getBroker(metaData.getPartition(1).getLeader()));
    }

    private void startBroker() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        // Connections are served one at a time; serve returns only by throwing.
                        Socket client = server.accept();
                        try {
                            serve(new DataInputStream(client.getInputStream()), new DataOutputStream(client.getOutputStream()));
                        } catch (EOFException e) {
                            client.close();
                        }
                    }
                } catch (IOException e) {
                    // server closed
                }
            }
        });
        // Daemon, so a thread still blocked in accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            // Each frame is a 4-byte size then the body; the header is api key, api version (must
            // be 0), correlation id and client id.
            byte[] request = new byte[in.readInt()];
            in.readFully(request);
            ByteBuffer rq = ByteBuffer.wrap(request);
            short apiKey = rq.getShort();
            assertEquals(0, rq.getShort());
            int correlationId = rq.getInt();
            String clientId = readString(rq);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream rs = new DataOutputStream(bytes);
            // Every reply starts with the request's correlation id; an unknown api key gets a
            // reply with only that.
            rs.writeInt(correlationId);
            if (apiKey == Constants.PRODUCE_API_KEY) {
                short acks = rq.getShort();
                int timeout = rq.getInt();
                // Topic count, skipped: only the first topic and partition are read.
                rq.getInt();
                String topic = readString(rq);
                rq.getInt();
                int partition = rq.getInt();
                producedMessageSet = new byte[rq.getInt()];
                rq.get(producedMessageSet);
                seen.add("produce " + clientId + " acks=" + acks + " timeout=" + timeout + " " + topic + "/" + partition);
                // One topic, one partition, error code 0, offset 0.
                rs.writeInt(1);
                writeString(rs, topic);
                rs.writeInt(1);
                rs.writeInt(partition);
                rs.writeShort(0);
                rs.writeLong(0);
            } else if (apiKey == Constants.FETCH_API_KEY) {
                // Replica id must be -1; max wait time, min bytes and topic count follow and are
                // skipped.
                assertEquals(-1, rq.getInt());
                rq.getInt();
                rq.getInt();
                rq.getInt();
                String topic = readString(rq);
                rq.getInt();
                int partition = rq.getInt();
                long fetchOffset = rq.getLong();
                // The next int after the fetch offset is max bytes, read straight into the
                // summary.
                seen.add("fetch " + clientId + " " + topic + "/" + partition + " from " + fetchOffset + " max " + rq.getInt());
                // the gzip message set as produced, one plain message at offset 9, then a message cut at max bytes
                ByteArrayOutputStream messageSet = new ByteArrayOutputStream();
                messageSet.write(producedMessageSet);
                messageSet.write(plainMessage(9, "third"));
                // Keeps the 12-byte offset and size header plus 8 body bytes, while the size field
                // promises 21, so the set ends in a partial message.
                messageSet.write(Arrays.copyOf(plainMessage(10, "cut off"), 20));
                rs.writeInt(1);
                writeString(rs, topic);
                rs.writeInt(1);
                rs.writeInt(partition);
                rs.writeShort(0);
                // 11 sits past both the last complete offset 9 and the cut message's offset 10.
                rs.writeLong(11);
                rs.writeInt(messageSet.size());
                rs.write(messageSet.toByteArray());
            } else if (apiKey == Constants.OFFSET_API_KEY) {
                // Replica id and topic count, skipped. Bytes after the time stay unread, which
                // does no harm since each frame has its own buffer.
                rq.getInt();
                rq.getInt();
                String topic = readString(rq);
                rq.getInt();
                int partition = rq.getInt();
                seen.add("offset " + clientId + " " + topic + "/" + partition + " time " + rq.getLong());
                rs.writeInt(1);
                writeString(rs, topic);
                rs.writeInt(1);
                rs.writeInt(partition);
                rs.writeShort(0);
                rs.writeInt(1);
                rs.writeLong(10);
            } else if (apiKey == Constants.METADATA_API_KEY) {
                // Exactly one topic must be requested.
                assertEquals(1, rq.getInt());
                String topic = readString(rq);
                seen.add("metadata " + topic);
                rs.writeInt(2);
                for (int id = 1; id <= 2; id++) {
                    rs.writeInt(id);
                    writeString(rs, "127.0.0.1");
                    rs.writeInt(9091 + id);
                }
                // One topic with error code 0 and two partitions.
                rs.writeInt(1);
                rs.writeShort(0);
                writeString(rs, topic);
                rs.writeInt(2);
                for (int partition = 0; partition < 2; partition++) {
                    // Per partition: error code, partition id, leader 2 - partition, replicas [1,
                    // 2], then an in-sync list holding only the leader.
                    rs.writeShort(0);
                    rs.writeInt(partition);
                    rs.writeInt(2 - partition);
                    rs.writeInt(2);
                    rs.writeInt(1);
                    rs.writeInt(2);
                    rs.writeInt(1);
                    rs.writeInt(2 - partition);
                }
            }
            // Size-prefixed like the request, and flushed so the client's blocking read gets the
            // whole reply.
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
        }
    }

    private static byte[] plainMessage(long offset, String value) {
        byte[] valueBytes = value.getBytes(Constants.UTF8);
        // 12 bytes of offset and size, then a 14-byte message header: CRC (written as 0), magic,
        // attributes, key length -1 and value length. For "third" that is 12 + 14 + 5 = 31 bytes
        // with size field 19.
        ByteBuffer message = ByteBuffer.allocate(12 + 14 + valueBytes.length);
        message.putLong(offset);
        message.putInt(14 + valueBytes.length);
        message.putInt(0);
        message.put(Constants.MAGIC_BYTE);
        message.put(Constants.COMPRESSION_NONE);
        message.putInt(-1);
        message.putInt(valueBytes.length);
        message.put(valueBytes);
        return message.array();
    }

    private static String readString(ByteBuffer buffer) {
        // A short length then that many UTF-8 bytes.
        byte[] bytes = new byte[buffer.getShort()];
        buffer.get(bytes);
        return new String(bytes, Constants.UTF8);
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        // Writes the char count as the length, which matches the byte count only for ASCII text;
        // every string passed here is ASCII.
        out.writeShort(value.length());
        out.write(value.getBytes(Constants.UTF8));
    }
}
