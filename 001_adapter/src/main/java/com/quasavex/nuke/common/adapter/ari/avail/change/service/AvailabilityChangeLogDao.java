/*
 * Queries over stored change logs, each bounded by a since time in epoch milliseconds;
 * findExpiredChangesUseRawSQL also caps its result at size rows.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.service;

import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

public interface AvailabilityChangeLogDao extends CrudDao<AvailabilityChangeLog> {

	List<AvailabilityChangeLog> findChanges(String hotelCode, Long sinceTimeStamp);

	List<AvailabilityChangeLog> findChangesIgnoreDetails(Long sinceTimeStamp);

	List<AvailabilityChangeLog> findChanges(Long sinceTimeStamp);

	List<AvailabilityChangeLog> findExpiredChangesUseRawSQL(Long sinceTimeStamp, int size);
}
