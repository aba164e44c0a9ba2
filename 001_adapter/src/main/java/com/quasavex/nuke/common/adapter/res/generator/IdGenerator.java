/*
 * Builds an id string from a prefix supplied by the caller.
 */
package com.quasavex.nuke.common.adapter.res.generator;

public interface IdGenerator {

	public String generateId(String prefix);
}
