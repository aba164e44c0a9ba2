/*
 * A status source: getStatusPrefix names it, getStatusKeys gives its keys, and status returns
 * current values as strings.
 */
package com.quasavex.nuke.common.module.rpc.status;

import java.util.Map;
import java.util.Set;

/**
 * 可被监控的状态来源，以前缀区分，提供状态键以及当前的状态值。
 */
public interface StatusAware {

    String getStatusPrefix();

    Set<String> getStatusKeys();

    Map<String, String> status();
}
