package com.quasavex.nuke.common.module.kafka;

/**
 * Error codes of the Kafka protocol that the client looks at.
 */
public enum KafkaError {

  NoError((short) 0),

  OffsetOutOfRange((short) 1);

  private short code;

  KafkaError(short code) {
    this.code = code;
  }

  public short getCode() {
    return code;
  }

}
