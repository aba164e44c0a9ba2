/*
 * Contract for building a typed response by reading from a ByteBuffer.
 */
package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.protocol.Response;

import java.nio.ByteBuffer;

public interface ResponseDecoder<T extends Response> {
    T decode(ByteBuffer byteBuffer);
}
