/*
 * A single build thread drains topic/message records from the message queue into per-topic
 * buffers. On each pass of its loop it sends any topic whose buffer is big enough or old enough.
 * Sending spreads a buffer's messages round-robin over the topic's partitions and groups them into
 * one ProduceRequest per leader broker. For each broker it borrows a pooled socket and hands the
 * write to a cached thread pool, which returns the socket when done. Send durations are kept by
 * correlation id in an expiring cache and summarized on demand.
 */
package com.quasavex.nuke.common.module.kafka.client;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import com.quasavex.nuke.common.module.kafka.ExceptionHolder;
import com.quasavex.nuke.common.module.kafka.meta.Broker;
import com.quasavex.nuke.common.module.kafka.meta.MetaData;
import com.quasavex.nuke.common.module.kafka.meta.MetaDataLoader;
import com.quasavex.nuke.common.module.kafka.meta.Partition;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceRequest;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProduceRequestSender {
    private static final Logger logger = LoggerFactory.getLogger(ProduceRequestSender.class);
    /**
     * if no records produced in these seconds, build and send 'ProduceRequest'
     */
    private static final long POLL_RECORD_TIMEOUT_SECONDS = 15;
    /**
     * Duration samples drop out this many minutes after being written, so the metrics cover about
     * the last hour of sends.
     */
    private static final long SEND_REQUEST_TIME_METRIC_EXPIRE_MINUTES = 60;
    /**
     * A buffer created this many seconds ago is sent even if messages keep arriving, so a busy
     * topic cannot hold a buffer forever.
     */
    private static final long FORCE_SEND_SECONDS = 60;
    /**
     * Static, so ids are unique across every sender in the JVM. The first id is 1 because
     * incrementAndGet is used.
     */
    private static AtomicInteger correlationIdGenerator = new AtomicInteger();
    private ExecutorService sendProduceRequestExecutorService = Executors.newCachedThreadPool(new CustomizableThreadFactory("Send-ProduceRequest-"));
    /**
     * Maps a correlation id to that request's send time in milliseconds. Only successful sends are
     * recorded.
     */
    private Cache<Integer, Long> sendRequestTimeMetricCache;
    private long maxProduceRequestSize;
    private String clientId;
    private int timeout;
    private short ack;
    private boolean closed = false;
    /**
     * Read and changed only from the build thread's loop and the sendIfReady/send path it calls.
     */
    private Map<String, KafkaMessageSetBuffer> topicKafkaMessageSetBuffers = Maps.newHashMap();
    private KafkaMessageQueue kafkaMessageQueue;
    private KafkaSocketPool kafkaSocketPool;
    private MetaDataLoader metaDataLoader;

    public ProduceRequestSender(KafkaMessageQueue kafkaMessageQueue, KafkaSocketPool kafkaSocketPool, MetaDataLoader metaDataLoader) {
        this.metaDataLoader = metaDataLoader;
        // Bounded both by age and by a 100000-entry cap, so a high send rate cannot grow the
        // metrics without limit.
        this.sendRequestTimeMetricCache = CacheBuilder.newBuilder().expireAfterWrite(SEND_REQUEST_TIME_METRIC_EXPIRE_MINUTES, TimeUnit.MINUTES).maximumSize(100000).build();
        this.kafkaMessageQueue = kafkaMessageQueue;
        this.kafkaSocketPool = kafkaSocketPool;
    }

    public void setMaxProduceRequestSize(long maxProduceRequestSize) {
        this.maxProduceRequestSize = maxProduceRequestSize;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAck(short ack) {
        this.ack = ack;
    }

    /**
     * The loop stops when it next checks the flag, which can take up to the 15-second poll wait.
     * Shutdown lets sends already submitted finish but accepts no new ones.
     */
    public void close() {
        this.closed = true;
        this.sendProduceRequestExecutorService.shutdown();
    }

    public void start() {
        Thread buildThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!closed) {
                    try {
                        // send buffered message
                        Set<String> topics = Sets.newHashSet(topicKafkaMessageSetBuffers.keySet());
                        for (String topic : topics) {
                            sendIfReady(topic);
                        }
                        // poll records to buffer
                        Record<String, String> record = kafkaMessageQueue.poll(POLL_RECORD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        if (record == null) {
                            continue;
                        }
                        String topic = record.getKey();
                        String message = record.getValue();
                        KafkaMessageSetBuffer kafkaMessageSetBuffer = topicKafkaMessageSetBuffers.get(topic);
                        // add message to buffer
                        if (kafkaMessageSetBuffer == null) {
                            kafkaMessageSetBuffer = new KafkaMessageSetBuffer();
                            topicKafkaMessageSetBuffers.put(topic, kafkaMessageSetBuffer);
                        }
                        // Only buffers the message; sending happens on a later pass through
                        // sendIfReady.
                        kafkaMessageSetBuffer.addMessage(message);
                    } catch (Exception e) {
                        // Poll or send failures are recorded, and the loop pauses 3 seconds before
                        // continuing. If send failed before removing the buffer, the topic is
                        // tried again on the next pass.
                        ExceptionHolder.getInstance().add(e);
                        try {
                            TimeUnit.SECONDS.sleep(3);
                        } catch (InterruptedException e1) {
                            //do nothing
                        }
                    }
                }
            }
        });
        buildThread.setName("Build-ProduceRequest-Thread");
        buildThread.start();
    }

    /**
     * Durations are in milliseconds, and the average uses integer division: samples 10, 20 and 25
     * give a total of 55 and an average of 18. On an empty cache only rq.size, with value 0, is
     * present.
     */
    public Map<String, Object> getSendProduceRequestMetrics() {
        ConcurrentMap<Integer, Long> cache = sendRequestTimeMetricCache.asMap();
        Map<String, Object> metric = Maps.newHashMap();
        metric.put("rq.size", cache.size());
        if (cache.size() > 0) {
            metric.put("duration.max", Collections.max(cache.values()));
            metric.put("duration.min", Collections.min(cache.values()));
            long total = 0;
            for (long t : cache.values()) {
                total += t;
            }
            metric.put("duration.avg", total / cache.size());
        }
        return metric;
    }

    /**
     * Sends on any one of three triggers: the buffered length reaches maxProduceRequestSize, the
     * buffer's timestamp is more than 15 seconds old, or the buffer was created more than 60
     * seconds ago. maxProduceRequestSize is 0 until its setter is called.
     */
    private void sendIfReady(String topic) throws KafkaSocketException {
        KafkaMessageSetBuffer kafkaMessageSetBuffer = topicKafkaMessageSetBuffers.get(topic);
        if (kafkaMessageSetBuffer.getMessagesLength() >= maxProduceRequestSize || kafkaMessageSetBuffer.getTimestamp().plusSeconds((int) POLL_RECORD_TIMEOUT_SECONDS).isBeforeNow()
                || kafkaMessageSetBuffer.getCreateTimestamp().plusSeconds((int) FORCE_SEND_SECONDS).isBeforeNow()) {
            send(topic, kafkaMessageSetBuffer);
        }
    }

    private void send(final String topic, KafkaMessageSetBuffer kafkaMessageSetBuffer) throws KafkaSocketException {
        MetaData metaData = metaDataLoader.loadMetaData(topic);
        List<Partition> topicPartitions = metaData.getTopicPartitions();
        Map<Broker, ProduceRequest> produceRequests = Maps.newHashMap();
        for (int i = 0; i < kafkaMessageSetBuffer.size(); i++) {
            // Assigns messages round-robin by index: with 3 partitions, messages 0 to 4 go to
            // partitions 0, 1, 2, 0, 1. An empty partition list makes i % 0 throw, and the build
            // loop records the error.
            Partition partition = topicPartitions.get(i % topicPartitions.size());
            Preconditions.checkNotNull(partition, "Partition[" + (i % topicPartitions.size()) + "] of Topic[" + topic + "] not found!");
            Broker broker = metaData.getBroker(partition.getLeader());
            Preconditions.checkNotNull(broker, "Broker[" + partition.getLeader() + "] of Partition[" + partition.getPartId() + "/" + topic + "] not found!");
            int partId = partition.getPartId();
            // Partitions led by the same broker share one request, so each broker gets a single
            // request with its own correlation id.
            ProduceRequest rq = produceRequests.get(broker);
            if (rq == null) {
                rq = new ProduceRequest();
                rq.setCorrelationId(correlationIdGenerator.incrementAndGet());
                rq.setClientId(clientId);
                rq.setTopicName(topic);
                rq.setRequiredAcks(ack);
                rq.setTimeout(timeout);
                produceRequests.put(broker, rq);
            }
            rq.addMessage(partId, kafkaMessageSetBuffer.getMessage(i));
        }
        logger.debug("Sending messages to topic[{}]: message size [{}], message length[{}].", new Object[]{topic, kafkaMessageSetBuffer.size(), kafkaMessageSetBuffer.getMessagesLength()});
        // send messages to each broker
        for (Map.Entry<Broker, ProduceRequest> entry : produceRequests.entrySet()) {
            final ProduceRequest produceRequest = entry.getValue();
            final Broker broker = entry.getKey();
            // Blocks the build thread until a socket for this broker is free, so the build thread
            // stalls while every pooled socket for that broker is busy.
            final KafkaSocket kafkaSocket = kafkaSocketPool.get(broker);
            try {
                if (!kafkaSocket.isAvailable()) {
                    kafkaSocket.connect();
                }
            } catch (KafkaSocketException e) {
                // Returns the socket before rethrowing, so a failed connect does not leave the
                // pool short.
                kafkaSocketPool.release(kafkaSocket);
                throw e;
            }
            // The write runs off the build thread, and the finally block always returns the
            // socket. Errors are recorded rather than thrown, so nothing retries a failed request.
            sendProduceRequestExecutorService.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        long start = System.currentTimeMillis();
                        kafkaSocket.sendRequest(produceRequest);
                        sendRequestTimeMetricCache.put(produceRequest.getCorrelationId(), System.currentTimeMillis() - start);
                        logger.debug("Send ProduceRequest[correlationId={}] to broker[{}] success.", new Object[]{produceRequest.getCorrelationId(), broker});
                    } catch (Exception e) {
                        ExceptionHolder.getInstance().add(e);
                    } finally {
                        kafkaSocketPool.release(kafkaSocket);
                    }
                    return null;
                }
            });
        }
        // The buffer is dropped once the requests are submitted, not when they finish. The next
        // message for this topic starts a fresh buffer.
        topicKafkaMessageSetBuffers.remove(topic);
        // Guarded because building the metrics walks the whole cache.
        if (logger.isDebugEnabled()) {
            logger.debug("MessageQueue size: {}/{}", kafkaMessageQueue.getBufferedBytes(), kafkaMessageQueue.getMaxBufferBytes());
            logger.debug("Send produce request metrics: {}", getSendProduceRequestMetrics());
        }
    }
}
