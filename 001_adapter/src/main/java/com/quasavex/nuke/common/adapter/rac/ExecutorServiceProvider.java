/*
 * Contract for borrowing an ExecutorService and then handing it back through release.
 */
package com.quasavex.nuke.common.adapter.rac;

import java.util.concurrent.ExecutorService;

public interface ExecutorServiceProvider {

    ExecutorService reserve();

    void release(ExecutorService executorService);

}
