package com.quasavex.nuke.common.adapter.storage3v2.cache.repository;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * The bounds of find are inclusive, so a start equal to the end reads exactly one day.
 */
public interface DailyCacheRepository extends CrudDao<DailyCache> {

	/**
	 * @return the caches of the hotel whose date is from start to end, both inclusive
	 */
	List<DailyCache> find(String hotelCode, LocalDate start, LocalDate end);
}
