/*
 * Accepts a value of type T paired with a long time through accept.
 */
package com.quasavex.nuke.common.module.rpc.status;

public interface PeriodStat<T> {

    void accept(long time, T value);
}
