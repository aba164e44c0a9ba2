package com.quasavex.nuke.common.module.kafka.client;

import java.util.Map;

/**
 * Stores fetch offsets per client and topic, mapped from partition number to offset.
 */
public interface FetchOffsetManager {

  /**
   * put the offsets value
   */
  void putOffsets(String clientId, String topic, Map<Integer, Long> offsets);

  /**
   * get the offsets value
   */
  Map<Integer, Long> getOffsets(String clientId, String topic);

}
