/*
 * Integration tests of the Kafka appender, the example's Kafka consumers and producer, and the S3
 * offset store, run against a KafkaBroker that starts once for the class. The broker address is
 * put into a system property before any ExampleApp bean is fetched. The producer and consumers are
 * kept in static fields, so that @AfterClass can close them before the broker stops. Every wait is
 * a polling loop bounded by WAIT_MILLIS, and received values are gathered into sets.
 */
package com.quasavex.nuke.example.kafka;

import com.quasavex.nuke.example.ExampleApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.kafka.client.FetchOffsetManagerImpl;
import com.quasavex.nuke.common.module.kafka.client.FetchOffsetManagerS3Impl;
import com.quasavex.nuke.common.module.kafka.client.KafkaConsumer;
import com.quasavex.nuke.common.module.kafka.client.KafkaProducer;
import com.quasavex.nuke.common.module.log.KafkaAppender;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;

/**
 * The Kafka appender and the Kafka client against a real Kafka broker (protocol v0), the clients as the example wires them.
 */
public class KafkaJobsTest {
    /**
     * Each polling loop gives up after 40 seconds, and the assertion that follows then reports
     * what arrived.
     */
    private static final long WAIT_MILLIS = 40000;

    private static KafkaBroker broker;

    private static KafkaProducer producer;

    private static KafkaConsumer inMemory;

    private static KafkaConsumer inS3;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new KafkaBroker();
        // Set before any test asks ExampleApp for a bean, so that configuration read under
        // example.kafka.servers can name this broker.
        System.setProperty("example.kafka.servers", broker.servers());
    }

    @AfterClass
    public static void stopBroker() {
        // Either field is still null if the consumer test did not run or failed before the bean
        // was assigned.
        for (KafkaConsumer consumer : Arrays.asList(inMemory, inS3)) {
            if (consumer != null) {
                consumer.close();
            }
        }
        if (producer != null) {
            producer.close();
        }
        // The broker stops last, after every client on it is closed.
        broker.stop();
    }

    /**
     * A log event of a logger with the Kafka appender (made as LogbackConfigurationListener makes it, from the
     * example's configuration and the broker's address) reaches the topic, also after an appender was stopped (as a
     * logging reconfiguration does) and while another one stops.
     */
    @Test
    public void kafkaAppenderSendsLogEventsToTheTopic() throws Exception {
        Properties props = ExampleApp.bean("applicationConfiguration", ApplicationConfiguration.class).toProperties();
        // Starts from the example's configuration and points the appender's Kafka client at the
        // test broker.
        props.setProperty("log.kafka.client.config.bootstrap.servers", broker.servers());
        props.setProperty("log.kafka.client.config.max.request.bytes", "1");
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        KafkaAppender appender = KafkaAppender.create("kafka", props);
        appender.setContext(loggerContext);
        appender.start();
        // The start and stop mimic a logging reconfiguration; the appender made next from the same
        // props must still deliver.
        appender.stop();
        appender = KafkaAppender.create("kafka", props);
        appender.setContext(loggerContext);
        appender.start();
        // another appender on the shared producer stops while this one goes on
        KafkaAppender other = KafkaAppender.create("kafka", props);
        other.setContext(loggerContext);
        other.start();
        other.stop();
        Logger logger = loggerContext.getLogger("example.kafka");
        logger.addAppender(appender);
        try {
            logger.info("order {} booked", "A-1");
            // Reads the topic from its start with its own group, waiting for one record.
            List<String> records = readTopic("app_example_raw", 1);
            assertEquals(1, records.size());
            // The record is JSON in which the message has its argument filled in and the host is
            // localhost.
            assertTrue(records.get(0), records.get(0).contains("\"message\":\"order A-1 booked\"") && records.get(0).contains("\"host\":\"localhost\""));
        } finally {
            // The appender is detached before it stops, so that the logger sends it no events once
            // it has stopped.
            logger.detachAppender(appender);
            appender.stop();
        }
    }

    /** Both consumers of the example get every message sent, from the first one on; the S3 one's offsets reach the S3 gateway. */
    @Test
    public void consumersGetTheMessagesSentFromTheFirstOnAndKeepTheirOffsets() throws Exception {
        inMemory = ExampleApp.bean("kafkaConsumer", KafkaConsumer.class);
        inS3 = ExampleApp.bean("kafkaS3Consumer", KafkaConsumer.class);
        producer = ExampleApp.bean("kafkaProducer", KafkaProducer.class);
        // A set, because the order of sending and receiving across partitions is not fixed.
        Set<String> sent = new HashSet<String>(Arrays.asList("event-1", "event-2", "event-3"));
        for (String message : sent) {
            producer.send("example-events", message);
        }
        assertEquals(sent, receive(inMemory, sent.size()));
        // Each consumer must get all three messages.
        assertEquals(sent, receive(inS3, sent.size()));

        String offsetsUrl = ExampleApp.bean("s3ServerUrl", String.class)
                + "/resource/kafka/offsets/example-kafka/example-events/example-s3-group.json";
        // Starts empty, so the loop asks the gateway at least once.
        String offsets = "";
        // Fetches the stored offsets every 200 ms until they contain ":2" or the deadline passes.
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; !offsets.contains(":2") && System.currentTimeMillis() < end; Thread.sleep(200)) {
            offsets = new SimpleClientImpl().get(offsetsUrl);
        }
        // The JSON must hold exactly two partitions, keyed 0 and 1, each with a one-digit offset
        // that may be negative. One offset must be 2, as in {"0":2,"1":0}.
        assertTrue(offsets, offsets.matches("\\{\"[01]\":-?\\d,\"[01]\":-?\\d\\}") && offsets.contains(":2"));
    }

    /**
     * A group whose stored offsets lie past the end of the log starts again at its end: it gets what is sent
     * next, not what the log held before.
     */
    @Test
    public void consumerWithOffsetsPastTheLogEndGetsTheNextMessages() throws Exception {
        Properties props = new Properties();
        props.setProperty("bootstrap.servers", broker.servers());
        props.setProperty("key.serializer", StringSerializer.class.getName());
        props.setProperty("value.serializer", StringSerializer.class.getName());
        try (org.apache.kafka.clients.producer.KafkaProducer<String, String> early = new org.apache.kafka.clients.producer.KafkaProducer<String, String>(props)) {
            // get() waits for the send to finish, so "early-1" is in the log before the consumer
            // starts.
            early.send(new ProducerRecord<String, String>("late-events", "early-1")).get();
        }
        FetchOffsetManagerImpl offsets = new FetchOffsetManagerImpl();
        Map<Integer, Long> stored = new HashMap<Integer, Long>();
        stored.put(0, 100L);
        // Offset 100 for both partitions lies far past the single record in the log.
        stored.put(1, 100L);
        offsets.putOffsets("kafka-late", "late-events", stored);
        KafkaConsumer late = new KafkaConsumer(ExampleApp.bean("kafkaClientProperties", Properties.class), "kafka-late", "late-events", offsets);
        late.start();
        try {
            Map<Integer, Long> committed = offsets.getOffsets("kafka-late", "late-events");
            // Waits until both partitions have a committed offset and neither is still 100, so the
            // consumer has moved to the log end before anything new is sent.
            for (long end = System.currentTimeMillis() + WAIT_MILLIS; (committed.size() < 2 || committed.containsValue(100L))
                    && System.currentTimeMillis() < end; Thread.sleep(200)) {
                committed = offsets.getOffsets("kafka-late", "late-events");
            }
            // The producer is assigned to the static field, so @AfterClass closes it even if this
            // test fails.
            producer = ExampleApp.bean("kafkaProducer", KafkaProducer.class);
            producer.send("late-events", "late-1");
            // Only "late-1" may arrive; getting "early-1" would mean the consumer went back to the
            // start of the log.
            assertEquals(Collections.singleton("late-1"), receive(late, 1));
        } finally {
            // This consumer is not in a static field, so it is closed here.
            late.close();
        }
    }

    /** FetchOffsetManagerS3Impl starts empty and keeps the stored offsets of partitions that a later put leaves out. */
    @Test
    public void s3OffsetsAreMergedWithTheStoredOnes() throws Exception {
        // An offset store under "kafka" on the example's S3 gateway.
        FetchOffsetManagerS3Impl s3 = new FetchOffsetManagerS3Impl("kafka", ExampleApp.bean("s3ServerUrl", String.class));
        // A group and topic with nothing stored give an empty map.
        assertTrue(s3.getOffsets("merge-group", "merge-topic").isEmpty());
        s3.putOffsets("merge-group", "merge-topic", Collections.singletonMap(0, 5L));
        // This put names only partition 1, yet partition 0 keeps its offset 5 from the put before.
        s3.putOffsets("merge-group", "merge-topic", Collections.singletonMap(1, 7L));
        Map<Integer, Long> expected = new HashMap<Integer, Long>();
        expected.put(0, 5L);
        expected.put(1, 7L);
        assertEquals(expected, s3.getOffsets("merge-group", "merge-topic"));
    }

    /**
     * Collects distinct messages until count of them have arrived or WAIT_MILLIS has passed,
     * whichever comes first.
     */
    private static Set<String> receive(KafkaConsumer consumer, int count) throws InterruptedException {
        Set<String> messages = new HashSet<String>();
        // The loop calls getMessage again at once, with no sleep between calls.
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; messages.size() < count && System.currentTimeMillis() < end;) {
            String message = consumer.getMessage();
            // A null means no message was there at that moment, so it is not added.
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    private static List<String> readTopic(String topic, int count) {
        Properties props = new Properties();
        props.setProperty("bootstrap.servers", broker.servers());
        // The fixed group kafka-reader is used for every read of a topic.
        props.setProperty("group.id", "kafka-reader");
        // With earliest, the group reads records that were written before it subscribed.
        props.setProperty("auto.offset.reset", "earliest");
        props.setProperty("key.deserializer", StringDeserializer.class.getName());
        props.setProperty("value.deserializer", StringDeserializer.class.getName());
        List<String> values = new ArrayList<String>();
        try (org.apache.kafka.clients.consumer.KafkaConsumer<String, String> reader = new org.apache.kafka.clients.consumer.KafkaConsumer<String, String>(props)) {
            reader.subscribe(Collections.singletonList(topic));
            for (long end = System.currentTimeMillis() + WAIT_MILLIS; values.size() < count && System.currentTimeMillis() < end;) {
                // Each poll waits up to 500 ms, so the deadline is checked at least every half
                // second or so.
                for (ConsumerRecord<String, String> record : reader.poll(Duration.ofMillis(500))) {
                    values.add(record.value());
                }
            }
        }
        return values;
    }
}
