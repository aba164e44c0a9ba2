/*
 * An empty class with no members or behaviour.
 */
package com.quasavex.nuke.common.module.rpc.status;

public class PerfLogStatus {
}
