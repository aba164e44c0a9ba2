/*
 * Keeps per-partition offsets in memory, keyed by topic and client id joined as "topic/clientId".
 * putOffsets merges new offsets over a copy of the stored ones, so partitions missing from the
 * update keep their earlier offsets.
 */
package com.quasavex.nuke.common.module.kafka.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchOffsetManagerImpl implements FetchOffsetManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(FetchOffsetManagerImpl.class);

  private Map<String, Map<Integer, Long>> offsetsCache = Collections
      .synchronizedMap(new HashMap<String, Map<Integer, Long>>());

  @Override
  public void putOffsets(String clientId, String topic, Map<Integer, Long> offsets) {
    LOGGER.info("put offsets for [{}/{}]: {}", new Object[] { topic, clientId, offsets });
    // The copy means the cached map is replaced rather than changed in place, since getOffsets
    // hands out the cached map itself.
    Map<Integer, Long> mergedOffsets = new HashMap<Integer, Long>(getOffsets(clientId, topic));
    mergedOffsets.putAll(offsets);
    offsetsCache.put(topic + "/" + clientId, mergedOffsets);
  }

  @Override
  public Map<Integer, Long> getOffsets(String clientId, String topic) {
    Map<Integer, Long> offsets = offsetsCache.get(topic + "/" + clientId);
    if (offsets == null) {
      offsets = new HashMap<Integer, Long>();
    }
    return offsets;
  }

}
