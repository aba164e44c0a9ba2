/*
 * Returns a random UUID in upper case, with no prefix.
 */
package com.quasavex.nuke.common.adapter.res.generator;

import java.util.UUID;

public class OperationIdGeneratorUUIDImpl implements OperationIdGenerator {

	@Override
	public String generateOperationId() {
		return UUID.randomUUID().toString().toUpperCase();
	}

}
