/*
 * reserve builds a new cached thread pool on each call. release calls shutdown, so already
 * submitted tasks still finish but new ones are refused.
 */
package com.quasavex.nuke.common.adapter.rac.defaults;

import com.quasavex.nuke.common.adapter.rac.ExecutorServiceProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 默认创建缓存性质的线程池的线程池提供程序 */
public class CachedThreadPoolProvider implements ExecutorServiceProvider {

    public ExecutorService reserve() {
        return Executors.newCachedThreadPool();
    }

    public void release(ExecutorService executorService) {
        executorService.shutdown();
    }

}
