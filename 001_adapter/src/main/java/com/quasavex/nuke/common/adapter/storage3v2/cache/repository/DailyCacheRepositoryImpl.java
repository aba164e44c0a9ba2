/*
 * Runs a Hibernate criteria query for the daily caches of one hotel whose date lies between start
 * and end. Both ends are inclusive, as with SQL BETWEEN. The remaining data access comes from
 * BaseDaoSupport.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.repository;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Repository;

@Repository
public class DailyCacheRepositoryImpl extends BaseDaoSupport<DailyCache> implements DailyCacheRepository {

	@Override
	public List<DailyCache> find(String hotelCode, LocalDate start, LocalDate end) {
		// "hotelCode" and "date" are entity property names, not the column names hotel_code and
		// stay_date.
		return findByCriteria(createDetachedCriteria().add(Restrictions.eq("hotelCode", hotelCode))
				.add(Restrictions.between("date", start, end)));
	}
}
