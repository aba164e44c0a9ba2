/*
 * Wraps another ARIChangeSyncService so that each sync call runs through a synchronization
 * executor, which receives the hotel code along with the work. Failures from either the executor
 * or the wrapped service are logged with all four arguments and rethrown unchecked.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.sync;

import com.quasavex.nuke.common.adapter.storage3v2.service.ARIChangeSyncService;
import com.quasavex.nuke.common.module.concurrent.ISynchronizationExecutor;

import java.util.concurrent.Callable;

import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ARIChangeSyncServiceSynchronizationWrapper implements ARIChangeSyncService {
    protected Logger logger = LoggerFactory.getLogger(ARIChangeSyncServiceSynchronizationWrapper.class);

    private ISynchronizationExecutor<String> synchronizationExecutor;
    private ARIChangeSyncService ariChangeSyncService;

    @Override
    public String sync(final String hotelCode, final String timestamp, final LocalDate start, final LocalDate end) {
        try {
            // The anonymous Callable defers the real sync until the executor runs it. Its
            // parameters are final so the inner class can capture them.
            return synchronizationExecutor.synchronizedExecute(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return ariChangeSyncService.sync(hotelCode, timestamp, start, end);
                }
            }, hotelCode);
        } catch (Exception e) {
            logger.error("Error occurs when sync for hotel[" + hotelCode + "], timestamp[" + timestamp + "], start[" + start + "], end[" + end + "]", e);
            // Every exception is wrapped once more, unchecked ones included, so callers never see
            // a checked exception and must unwrap the cause to reach the original type.
            throw new RuntimeException(e);
        }
    }

    @Required
    public void setSynchronizationExecutor(ISynchronizationExecutor<String> synchronizationExecutor) {
        this.synchronizationExecutor = synchronizationExecutor;
    }

    @Required
    public void setAriChangeSyncService(ARIChangeSyncService ariChangeSyncService) {
        this.ariChangeSyncService = ariChangeSyncService;
    }
}
