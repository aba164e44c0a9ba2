/*
 * ChangeLogService backed only by the DAO, each method in its own transaction. Saving stamps the
 * time. Clearing deletes at most clearSize old rows per call. findChanges folds full entities into
 * one ChangeLog per requested hotel.
 */
package com.quasavex.nuke.common.adapter.ari.change.service;

import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.change.ChangeLog;
import com.quasavex.nuke.common.adapter.ari.change.ChangeLogUtils;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.springframework.transaction.annotation.Transactional;

public class ChangeLogServiceImpl implements ChangeLogService {

	private ChangeLogDao changeLogDao;

	/*
	 * (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.ari.change.service.ChangeLogService#saveChangeLog(com.quasavex.nuke.common.adapter.ari.change.ChangeLog)
	 */

	@Transactional
	@Override
	public void saveChangeLog( ChangeLog changeLog ) {
		// The server clock always replaces any change time the caller set.
		changeLog.setChangeDateTime( LongTimeStamp.format( System.currentTimeMillis() ) );
		changeLogDao.save( changeLog );
	}

	/*
	 * (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.ari.change.service.ChangeLogService#clearExpired(org.joda.time.DateTime, int)
	 */
	@Transactional
	@Override
	public void clearExpired( DateTime datetime, int clearSize ) {
		// The DAO returns id-only objects, so each is reloaded as a managed entity before delete.
		// Rows are deleted one at a time inside this transaction.
		List<ChangeLog> changeLogs = changeLogDao
				.findChangesIgnoreDetailsBeforeTimestamp( datetime.getMillis(), clearSize );

		for ( ChangeLog changeLog : changeLogs ) {
			ChangeLog persistChangeLog = changeLogDao.loadById( changeLog.getId() );
			changeLogDao.delete( persistChangeLog );
		}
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
			ChangeLog changeLog = new ChangeLog();
			changeLog.setHotelCode( hotelCode );
			changeLogByHotel.put( hotelCode, changeLog );
		}

		// Loads full entities from the earliest since across all hotels; an empty map makes
		// Collections.min throw NoSuchElementException.
		List<ChangeLog> changeLogs = changeLogDao.findChanges( Collections.min( sinceByHotel.values() ) );

		for ( ChangeLog changeLog : changeLogs ) {
			String hotelCode = changeLog.getHotelCode();
			Long lastFindTimeStamp = sinceByHotel.get( hotelCode );
			// Skips rows older than this hotel's own since and rows for hotels not asked for, e.g.
			// with {H1: 1000, H2: 5000} an H2 row at 3000 is dropped.
			if ( lastFindTimeStamp != null
					&& changeLog.getChangeDateTimeAsMachineDateTime().getMillis() >= lastFindTimeStamp ) {

				ChangeLogUtils.mergeChangeLog( changeLogByHotel.get( hotelCode ), changeLog );

			}
		}

		return changeLogByHotel;
	}

	/**
	 * @param changeLogDao the changeLogDao to set
	 */
	public void setChangeLogDao( ChangeLogDao changeLogDao ) {
		this.changeLogDao = changeLogDao;
	}
}
