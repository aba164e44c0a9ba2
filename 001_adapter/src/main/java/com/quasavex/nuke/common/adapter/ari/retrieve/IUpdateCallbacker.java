/*
 * Passes a value map to a callback that answers with a boolean.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

import java.util.Map;

public interface IUpdateCallbacker {

    boolean callback(Map<String, Object> values);
}
