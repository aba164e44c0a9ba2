/*
 * Wraps another ChangeLogService and puts a Spring cache of full change logs, keyed by id, in
 * front of reads. Saving and clearing go to the wrapped service. findChanges asks the DAO only for
 * ids, hotel codes and times, then fetches full change logs through loadFromCache. It does this
 * synchronously for changes a hotel asked for, and on a background pool for the rest so later
 * calls find them cached.
 */
package com.quasavex.nuke.common.adapter.ari.change.service;

import com.quasavex.nuke.common.adapter.ari.change.ChangeLog;
import com.quasavex.nuke.common.adapter.ari.change.ChangeLogUtils;
import com.quasavex.nuke.common.module.concurrent.SingleThreadFactory;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.transaction.annotation.Transactional;

public class ChangeLogServiceEhCacheImpl implements ChangeLogService {

	/**
	 * Ten threads run background cache loads; the fixed pool's queue is unbounded, so submissions
	 * never block.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool( 10, new SingleThreadFactory(
			"LoadChangeLogsToEhCache" ) );

	/**
	 * Delegate that performs the real save and delete; it must be injected before either is
	 * called.
	 */
	private ChangeLogService changeLogService;

	private ChangeLogDao changeLogDao;

	private CacheManager cacheManager;

	private String cacheName;

	/** 默认是否保存后立刻保存进入cache */
	private boolean cacheAfterSave = false;

	/*
	 * (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.ari.change.service.ChangeLogService#saveChangeLog(com.quasavex.nuke.common.adapter.ari.change.ChangeLog)
	 */
	@Override
	@Transactional
	public void saveChangeLog( ChangeLog changeLog ) {
		changeLogService.saveChangeLog( changeLog );

		// Caches the saved object only when the flag is on and the delegate's save left an id on
		// it. Otherwise the first read loads it.
		if ( cacheAfterSave && changeLog.getId() != null ) {
			cacheManager.getCache( cacheName ).put( changeLog.getId(), changeLog );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.ari.change.service.ChangeLogService#clearExpired(org.joda.time.DateTime,int)
	 */
	@Transactional
	@Override
	public void clearExpired( DateTime datetime, int clearSize ) {
		changeLogService.clearExpired( datetime, clearSize );
	}

	/*
	 * (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.ari.change.service.ChangeLogService#findChanges(java.util.Map)
	 */
	@Transactional
	@Override
	public Map<String, ChangeLog> findChanges( Map<String, Long> sinceByHotel ) {
		Map<String, ChangeLog> changeLogByHotel = Maps.newHashMap();

		//initialize the changeLogs by each hotel code
		for ( String hotelCode : sinceByHotel.keySet() ) {
			// Every requested hotel gets an entry, so a hotel with no matching change still gets a
			// ChangeLog holding only its code.
			ChangeLog changeLog = new ChangeLog();
			changeLog.setHotelCode( hotelCode );
			changeLogByHotel.put( hotelCode, changeLog );
		}

		// One query from the earliest since covers all hotels, e.g. {H1: 1000, H2: 5000} queries
		// from 1000. An empty map makes Collections.min throw NoSuchElementException.
		List<ChangeLog> changeLogs = changeLogDao
				.findChangesIgnoreDetails( Collections.min( sinceByHotel.values() ) );

		for ( ChangeLog changeLog : changeLogs ) {
			String hotelCode = changeLog.getHotelCode();
			Long hotelSinceTimeStamp = sinceByHotel.get( hotelCode );

			// Rows fetched from the earliest time can predate this hotel's own since, or belong to
			// a hotel not in the map. In the example above, an H2 row at 3000 fails 5000 and is
			// only preloaded, while an H1 row at 2000 is merged.
			if ( hotelSinceTimeStamp != null
					&& changeLog.getChangeDateTimeAsMachineDateTime().getMillis() >= hotelSinceTimeStamp ) {
				//对于当前客户端指定查询时间后的变更，保证从cache中获取，严格保证获取
				changeLog = loadFromCache( changeLog.getId() );

				ChangeLogUtils.mergeChangeLog( changeLogByHotel.get( hotelCode ), changeLog );
			} else {
				//对于不满足当前查询要求的变更，不进行严格的保证，只异步加载进cache
				submitTask2LoadChangeLog( changeLog.getId() );
			}
		}

		return changeLogByHotel;
	}

	private void submitTask2LoadChangeLog( Long id ) {
		final Long changedLogId = id;

		// Runs on a pool thread, outside the caller's transaction. An error is dropped, and the id
		// is loaded again on a later miss.
		executorService.submit( new Runnable() {
			@Override
			public void run() {
				try {
					loadFromCache( changedLogId );
				} catch ( Throwable e ) {
					//Swallow for process
				}
			}
		} );
	}

	/**
	 * On a miss, loads the entity by id and calls each change collection getter before storing it.
	 * The cached object is therefore the one those getters ran on.
	 */
	private ChangeLog loadFromCache( Long id ) {
		Cache cache = cacheManager.getCache( cacheName );

		Cache.ValueWrapper valueWrapper = cache.get( id );

		if ( valueWrapper == null ) {
			ChangeLog changeLog = changeLogDao.loadById( id );

			//Force lazy load from database
			changeLog.getRestrictionsChanges();
			changeLog.getInventoryChanges();
			changeLog.getRateChanges();
			changeLog.getLosInventoryChanges();
			changeLog.getFplosChanges();
			changeLog.getAvailabilityInventoryChanges();
			changeLog.getAvailabilityRateChanges();

			cache.put( id, changeLog );
			return changeLog;
		}

		return (ChangeLog)valueWrapper.get();
	}

	/**
	 * @param changeLogDao the changeLogDao to set
	 */
	public void setChangeLogDao( ChangeLogDao changeLogDao ) {
		this.changeLogDao = changeLogDao;
	}

	/**
	 * @param cacheAfterSave the cacheAfterSave to set
	 */
	public void setCacheAfterSave( boolean cacheAfterSave ) {
		this.cacheAfterSave = cacheAfterSave;
	}

	/**
	 * @param cacheName the cacheName to set
	 */
	public void setCacheName( String cacheName ) {
		this.cacheName = cacheName;
	}

	/**
	 * @param changeLogService the changeLogService to set
	 */
	public void setChangeLogService( ChangeLogService changeLogService ) {
		this.changeLogService = changeLogService;
	}

	/**
	 * @param cacheManager the cacheManager to set
	 */
	public void setCacheManager( CacheManager cacheManager ) {
		this.cacheManager = cacheManager;
	}

}
