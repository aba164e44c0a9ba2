/*
 * Contract for running a named function with named argument values.
 */
package com.quasavex.nuke.common.module.groovy;

import java.util.Map;

public interface ScriptService {
    Object execute(String function, Map<String, Object> argumentMap);
}
