/*
 * Stores per-partition offsets as JSON resources on a remote server, at a path built from the
 * kafka name, topic and client id. getOffsets reads the resource over HTTP and parses it,
 * returning an empty map when the content is blank or cannot be parsed. putOffsets merges new
 * values over what getOffsets returns and writes the result back through a JSON-RPC storeResource
 * call run by the retry executor.
 */
package com.quasavex.nuke.common.module.kafka.client;

import com.quasavex.nuke.common.ws.client.JSONRPCClient;
import com.quasavex.nuke.common.ws.client.RetryExecutor;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;
import com.google.common.collect.Maps;

import java.io.StringReader;
import java.util.Map;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.lang.StringUtils;

public class FetchOffsetManagerS3Impl implements FetchOffsetManager {

  private RetryExecutor retryExecutor = new RetryExecutor(1, 5);

  private String kafkaName;

  private String s3ServerUrl;

  public FetchOffsetManagerS3Impl(String kafkaName, String s3ServerUrl) {
    this.s3ServerUrl = s3ServerUrl;
    this.kafkaName = kafkaName;
  }

  @Override
  public void putOffsets(String clientId, String topic, Map<Integer, Long> offsets) {
    // Stored partitions absent from the update are kept: stored {0:10, 1:20} plus {1:25} writes
    // {0:10, 1:25}.
    Map<Integer, Long> mergedOffsets = getOffsets(clientId, topic);
    mergedOffsets.putAll(offsets);

    JSONRPCClient rpcClient = new JSONRPCClient();
    rpcClient.setExecutor(retryExecutor);
    rpcClient.service(s3ServerUrl + "/s3gate.rpc", "storeResource",
        new Object[] { getPath(clientId, topic), mergedOffsets });
  }

  @Override
  public Map<Integer, Long> getOffsets(String clientId, String topic) {
    String path = getPath(clientId, topic);
    String resourceContent = new SimpleClientImpl().get(s3ServerUrl + "/resource" + path);
    if (StringUtils.isNotBlank(resourceContent)) {
      try {
        Map<Integer, Long> offsets = Maps.newHashMap();
        Map<?, ?> json = (Map<?, ?>) JSON.deserialize(new StringReader(resourceContent));
        for (Map.Entry<?, ?> entry : json.entrySet()) {
          // JSON object keys arrive as strings, so each key and value goes through toString and is
          // parsed into an int partition and a long offset.
          int partition = Integer.valueOf(entry.getKey().toString());
          long offset = Long.valueOf(entry.getValue().toString());
          offsets.put(partition, offset);
        }
        return offsets;
      } catch (Exception e) {
        // unreadable content is treated as having no stored offsets
      }
    }
    return Maps.newHashMap();
  }

  private String getPath(String clientId, String topic) {
    // For kafka name k, topic t and client c the path is /kafka/offsets/k/t/c.json.
    return "/kafka/offsets/" + kafkaName + "/" + topic + "/" + clientId + ".json";
  }

}
