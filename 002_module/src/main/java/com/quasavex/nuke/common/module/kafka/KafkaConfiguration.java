/*
 * Names Kafka client settings, each pairing a property key with a default string used when a
 * Properties object has no value for that key.
 */
package com.quasavex.nuke.common.module.kafka;

import java.util.Properties;

public enum KafkaConfiguration {

  OffsetsAutoCommitInterval("auto.commit.interval.ms", "60000"),

  FetchMaxWaitTime("fetch.wait.max.ms", "100"),

  /**
   * 1024 * 1024 = 1048576 bytes.
   */
  FetchMaxBytes("fetch.max.bytes", String.valueOf(1024 * 1024)),

  FetchMinBytes("fetch.min.bytes", "1"),

  BootstrapServers("bootstrap.servers", "127.0.0.1:9092"),

  MetaDataRefreshPeriod("metadata.refresh.period", "300"),

  SocketPoolSize("socket.pool.size", "1"),

  /**
   * 1024 * 1024 * 32 = 33554432 bytes.
   */
  MessageQueueMaxBufferSize("buffer.bytes", String.valueOf(1024 * 1024 * 32)),

  ProducerRequestMaxBufferSize("max.request.bytes", String.valueOf(1024 * 1024)),

  ProduceRequestClientId("client.id", "nuke-kafka-producer-client"),

  ProduceRequestTimeout("produce.request.timeout", "30000"),

  ProduceRequestAck("acks", "1");

  private String name;

  private String defaultValue;

  KafkaConfiguration(String name, String defaultValue) {
    this.defaultValue = defaultValue;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the value stored under this constant's key, or the default when the key is absent; a
   * null properties argument throws NullPointerException.
   */
  public String getPropertyValue(Properties properties) {
    return properties.getProperty(this.name, this.defaultValue);
  }

}
