/*
 * Contract for turning a request into its complete, size-prefixed byte form for sending.
 */
package com.quasavex.nuke.common.module.kafka.protocol.codec;

import com.quasavex.nuke.common.module.kafka.protocol.Request;

import java.io.IOException;

public interface RequestEncoder<T extends Request> {
    byte[] encode(T request) throws IOException;
}
