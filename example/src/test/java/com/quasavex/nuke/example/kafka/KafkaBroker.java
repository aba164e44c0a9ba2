/*
 * Runs one Kafka broker and its ZooKeeper inside the test JVM under a single temporary directory.
 * Port 0 lets the system choose free ports, and servers reads the broker's bound port back. stop
 * shuts the broker, then ZooKeeper, and deletes the directory.
 */
package com.quasavex.nuke.example.kafka;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;

import org.apache.commons.io.FileUtils;
import org.apache.kafka.common.network.ListenerName;
import org.apache.kafka.common.utils.Time;
import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

import scala.Option;

/**
 * One real Kafka 2.8 broker (id 1, topics made on first use with 2 partitions) and its ZooKeeper, in this JVM on
 * 127.0.0.1 with ephemeral ports and temporary directories.
 */
final class KafkaBroker {
    private final File directory;
    private final ServerCnxnFactory zooKeeper;
    private final KafkaServer kafka;

    KafkaBroker() throws Exception {
        directory = Files.createTempDirectory("kafka-broker").toFile();
        // Port 0 picks a free port; 16 is the limit on client connections.
        zooKeeper = NIOServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 16);
        // Snapshots and transaction logs share one directory, with a 500 ms tick.
        zooKeeper.startup(new ZooKeeperServer(new File(directory, "zk"), new File(directory, "zk"), 500));
        Properties props = new Properties();
        props.setProperty("broker.id", "1");
        props.setProperty("zookeeper.connect", "127.0.0.1:" + zooKeeper.getLocalPort());
        props.setProperty("listeners", "PLAINTEXT://127.0.0.1:0");
        props.setProperty("log.dirs", new File(directory, "logs").getPath());
        props.setProperty("num.partitions", "2");
        // A single broker cannot hold more than one replica, so the offsets topic needs a
        // replication factor of 1 to be created.
        props.setProperty("offsets.topic.replication.factor", "1");
        // No delay before the first group rebalance, so consumers get their partitions sooner.
        props.setProperty("group.initial.rebalance.delay.ms", "0");
        kafka = new KafkaServer(new KafkaConfig(props), Time.SYSTEM, Option.<String>apply(null), false);
        kafka.startup();
    }

    String servers() {
        // Returns the port the PLAINTEXT listener actually bound, in place of the 0 configured.
        return "127.0.0.1:" + kafka.boundPort(ListenerName.normalised("PLAINTEXT"));
    }

    void stop() {
        // Waits for the broker to finish shutting down before its ZooKeeper stops.
        kafka.shutdown();
        kafka.awaitShutdown();
        zooKeeper.shutdown();
        FileUtils.deleteQuietly(directory);
    }
}
