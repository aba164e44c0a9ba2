/*
 * Produces an operation id from no input.
 */
package com.quasavex.nuke.common.adapter.res.generator;

public interface OperationIdGenerator {

	public String generateOperationId();
}
