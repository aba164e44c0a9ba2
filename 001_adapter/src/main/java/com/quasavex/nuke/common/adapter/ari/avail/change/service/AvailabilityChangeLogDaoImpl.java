/*
 * Implements the change-log queries. Each method formats the since milliseconds with
 * LongTimeStamp, compares it against the stored change_datetime string, and rejects a null bound
 * with IllegalArgumentException. The two findChanges variants use HQL and load whole entities,
 * including their changes map. The other two use raw SQL that selects only id, hotel code and
 * change time, and they build new entities from the rows with empty changes.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.service;

import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.springframework.stereotype.Repository;

@Repository
public class AvailabilityChangeLogDaoImpl extends BaseDaoSupport<AvailabilityChangeLog> implements AvailabilityChangeLogDao {

	@Override
	public List<AvailabilityChangeLog> findChanges(String hotelCode, Long sinceTimeStamp) {
		if (sinceTimeStamp == null)
			throw new IllegalArgumentException("Null sinceTimeStamp");
		// The >= comparison includes logs stamped exactly at since.
		DetachedQuery query = DetachedQueryFactory.create("FROM AvailabilityChangeLog o WHERE o.hotelCode = :hotelCode AND o.changeDateTime >= :since").setParameter("hotelCode", hotelCode)
				.setParameter("since", LongTimeStamp.format(sinceTimeStamp));
		return findByQuery(query);
	}

	@Override
	public List<AvailabilityChangeLog> findChanges(Long sinceTimeStamp) {
		if (sinceTimeStamp == null)
			throw new IllegalArgumentException("Null sinceTimeStamp");
		DetachedQuery query = DetachedQueryFactory.create("FROM AvailabilityChangeLog o WHERE o.changeDateTime >= :since").setParameter("since", LongTimeStamp.format(sinceTimeStamp));
		return findByQuery(query);
	}

	@Override
	public List<AvailabilityChangeLog> findChangesIgnoreDetails(Long sinceTimeStamp) {
		if (sinceTimeStamp == null)
			throw new IllegalArgumentException("Null sinceTimeStamp");

		// Leaves the changes column unread; callers that need details fetch them later by id, as
		// the cache service does through getById.
		@SuppressWarnings("unchecked")
		List<Object[]> queryResult = getSession().createSQLQuery("select id, hotel_code, change_datetime FROM availability_change WHERE change_datetime >= :since")
				.addScalar("id", LongType.INSTANCE).addScalar("hotel_code", StringType.INSTANCE).addScalar("change_datetime", StringType.INSTANCE)
				.setParameter("since", LongTimeStamp.format(sinceTimeStamp)).list();

		List<AvailabilityChangeLog> availabilityChangeLogs = Lists.newArrayList();
		// Columns arrive in select order, index 0 id, 1 hotel_code and 2 change_datetime, typed by
		// the addScalar calls above.
		for (Object[] result : queryResult) {
			AvailabilityChangeLog availabilityChangeLog = new AvailabilityChangeLog();
			availabilityChangeLog.setChangeDateTime((String) result[2]);
			availabilityChangeLog.setHotelCode((String) result[1]);
			availabilityChangeLog.setId((Long) result[0]);
			availabilityChangeLogs.add(availabilityChangeLog);
		}
		return availabilityChangeLogs;
	}

	@Override
	public List<AvailabilityChangeLog> findExpiredChangesUseRawSQL(Long sinceTimeStamp, int size) {
		if (sinceTimeStamp == null)
			throw new IllegalArgumentException("Null sinceTimeStamp");

		// Selects logs strictly before since, the complement of findChanges, and setMaxResults
		// caps the batch at size rows. With no ORDER BY, the database decides which expired rows
		// fill the batch.
		@SuppressWarnings("unchecked")
		List<Object[]> queryResult = getSession()
				.createSQLQuery("select id, hotel_code, change_datetime FROM availability_change WHERE change_datetime < :since").addScalar("id", LongType.INSTANCE)
				.addScalar("hotel_code", StringType.INSTANCE).addScalar("change_datetime", StringType.INSTANCE).setParameter("since", LongTimeStamp.format(sinceTimeStamp))
				.setMaxResults(size).list();

		List<AvailabilityChangeLog> availabilityChangeLogs = Lists.newArrayList();
		// Uses the same row mapping as findChangesIgnoreDetails, so the returned entities carry
		// only id, hotel code and change time.
		for (Object[] result : queryResult) {
			AvailabilityChangeLog availabilityChangeLog = new AvailabilityChangeLog();
			availabilityChangeLog.setChangeDateTime((String) result[2]);
			availabilityChangeLog.setHotelCode((String) result[1]);
			availabilityChangeLog.setId((Long) result[0]);
			availabilityChangeLogs.add(availabilityChangeLog);
		}
		return availabilityChangeLogs;
	}

}
