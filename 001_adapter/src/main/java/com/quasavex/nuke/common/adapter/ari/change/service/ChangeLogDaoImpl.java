/*
 * Reads change log rows through Hibernate. Rows come back either as mapped ChangeLog entities from
 * a query object, or as bare columns from native SQL that are copied into new, partly filled
 * ChangeLog objects. Each lookup rejects a null time up front and binds it only in the text form
 * LongTimeStamp.format produces.
 */
package com.quasavex.nuke.common.adapter.ari.change.service;

import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.change.ChangeLog;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.springframework.stereotype.Repository;

@Repository
public class ChangeLogDaoImpl extends BaseDaoSupport<ChangeLog> implements ChangeLogDao {

	@Override
	public List<ChangeLog> findChanges( Long sinceTimeStamp ) {
		if ( sinceTimeStamp == null ) {
			throw new IllegalArgumentException( "sinceTimeStamp is null" );
		}

		// HQL on the mapped entity, so full ChangeLog instances come back. The bound is inclusive,
		// so a change stamped exactly at since is returned.
		DetachedQuery query = DetachedQueryFactory
				.create( "FROM ChangeLog o WHERE o.changeDateTime >= :since" )
				.setParameter( "since", LongTimeStamp.format( sinceTimeStamp ) );

		return findByQuery( query );
	}

	/* (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.ari.change.service.ChangeLogDao#findChangesIgnoreDetails(java.lang.Long)
	 */
	@Override
	public List<ChangeLog> findChangesIgnoreDetails( Long sinceTimeStamp ) {
		if ( sinceTimeStamp == null ) {
			throw new IllegalArgumentException( "sinceTimeStamp is null" );
		}

		// Declaring the three scalars makes each row an Object[] of Long, String and String in
		// select order, and the casts below rely on that order.
		@SuppressWarnings( "unchecked" )
		List<Object[]> queryResult = getSession().createSQLQuery(
				"select id, hotel_code, change_datetime FROM change_log WHERE change_datetime >= :since" )
				.addScalar( "id", LongType.INSTANCE )
				.addScalar( "hotel_code", StringType.INSTANCE ).addScalar( "change_datetime", StringType.INSTANCE )
				.setParameter( "since", LongTimeStamp.format( sinceTimeStamp ) ).list();

		List<ChangeLog> changeLogs = Lists.newArrayList();
		for ( Object[] result : queryResult ) {
			// Built with new, these objects are not attached to the session and leave every change
			// collection unset.
			ChangeLog changeLog = new ChangeLog();
			changeLog.setChangeDateTime( (String)result[2] );
			changeLog.setHotelCode( (String)result[1] );
			changeLog.setId( (Long)result[0] );

			changeLogs.add( changeLog );
		}

		return changeLogs;
	}

	@Override
	public List<ChangeLog> findChangesIgnoreDetailsBeforeTimestamp( Long sinceTimeStamp, int returnSize ) {
		if ( sinceTimeStamp == null ) {
			throw new IllegalArgumentException( "sinceTimeStamp is null" );
		}

		// The bound here is strictly before, the opposite of the lookups above. setMaxResults caps
		// the row count, but with no ORDER BY the query does not fix which of the older rows fill
		// the cap.
		@SuppressWarnings( "unchecked" )
		List<Long> changeLogIds = getSession()
				.createSQLQuery( "select id FROM change_log WHERE change_datetime < :since" ).addScalar( "id",
						LongType.INSTANCE ).setParameter( "since", LongTimeStamp.format( sinceTimeStamp ) )
				.setMaxResults( returnSize ).list();

		List<ChangeLog> changeLogs = Lists.newArrayList();
		for ( Long id : changeLogIds ) {
			ChangeLog changeLog = new ChangeLog();
			// Only the id is set, so callers load the entity by id before touching anything else.
			changeLog.setId( id );
			changeLogs.add( changeLog );
		}

		return changeLogs;
	}

}
