/*
 * Wraps another SyncDailyCache2AvailabilityCacheService so each sync call runs inside
 * synchronizationExecutor.synchronizedExecute, keyed by the hotel code. The delegate's result is
 * returned unchanged. Both collaborators are set only through setters, so they must be set before
 * sync is called.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.SyncDailyCache2AvailabilityCacheService;
import com.quasavex.nuke.common.module.concurrent.ISynchronizationExecutor;
import com.google.common.collect.SetMultimap;

import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.LocalDate;

public class SyncDailyCache2AvailabilityCacheSynchronizeServiceImpl implements SyncDailyCache2AvailabilityCacheService {

	SyncDailyCache2AvailabilityCacheService syncDailyCache2AvailabilityCacheService;

	ISynchronizationExecutor<String> synchronizationExecutor;

	@Override
	public List<AvailabilityChangeLog> sync(final String hotelCode,
			final SetMultimap<RoomCategory, LocalDate> dailyRoomCategories, final String updateType) {


		try {
			// The hotel code is the key handed to the executor, so calls for different hotels are
			// keyed apart. Parameters are final because the anonymous Callable captures them.
			return synchronizationExecutor.synchronizedExecute(new Callable<List<AvailabilityChangeLog>>() {

				@Override
				public List<AvailabilityChangeLog> call() throws Exception {
					return syncDailyCache2AvailabilityCacheService.sync(hotelCode, dailyRoomCategories, updateType);
				}
			}, hotelCode);

		} catch (RuntimeException e) {
			// Unchecked exceptions are rethrown as they are, so callers see what the wrapped
			// service or executor threw.
			throw e;
		} catch (Exception e) {
			// Callable.call declares Exception, so checked exceptions are wrapped in
			// IllegalStateException to fit the interface's signature.
			throw new IllegalStateException(e);
		}

	}

	public void setSyncDailyCache2AvailabilityCacheService(
			SyncDailyCache2AvailabilityCacheService syncDailyCache2AvailabilityCacheService) {
		this.syncDailyCache2AvailabilityCacheService = syncDailyCache2AvailabilityCacheService;
	}

	public void setSynchronizationExecutor(
			ISynchronizationExecutor<String> synchronizationExecutor) {
		this.synchronizationExecutor = synchronizationExecutor;
	}

}
