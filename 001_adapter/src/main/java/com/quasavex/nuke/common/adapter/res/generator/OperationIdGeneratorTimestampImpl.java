/*
 * Uses the current epoch milliseconds, so two calls within one millisecond return the same id.
 */
package com.quasavex.nuke.common.adapter.res.generator;

public class OperationIdGeneratorTimestampImpl implements OperationIdGenerator {

	@Override
	public String generateOperationId() {
		return String.valueOf(System.currentTimeMillis());
	}
}
