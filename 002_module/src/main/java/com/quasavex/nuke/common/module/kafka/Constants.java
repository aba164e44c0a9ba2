/*
 * Shared constants for hand-built Kafka wire requests: a UTF-8 charset, a fixed produce key
 * string, API key and version pairs for produce, fetch, offset and metadata requests, compression
 * codec bytes and the message magic byte.
 */
package com.quasavex.nuke.common.module.kafka;

import java.nio.charset.Charset;

public class Constants {

  public static final Charset UTF8 = Charset.forName("UTF-8");

  public static final String PRODUCE_KEY_STRING = "DerbySoft";

  public static final Short PRODUCE_API_KEY = 0;
  public static final Short PRODUCE_API_VERSION = 0;

  public static final Short FETCH_API_KEY = 1;
  public static final Short FETCH_API_VERSION = 0;

  public static final Short OFFSET_API_KEY = 2;
  public static final Short OFFSET_API_VERSION = 0;

  public static final Short METADATA_API_KEY = 3;
  public static final Short METADATA_API_VERSION = 0;

  public static final byte COMPRESSION_NONE = 0x0;
  public static final byte COMPRESSION_GZIP = 0x1;

  public static final byte MAGIC_BYTE = 0x0;

}
