package com.quasavex.nuke.common.module.concurrent;

import java.util.concurrent.Callable;

/**
 * Runs a callable while holding the lock that belongs to a parameter.
 */
public interface ISynchronizationExecutor<P> {

    <T> T synchronizedExecute(Callable<T> callable, P parameter) throws Exception;
}
