package com.quasavex.nuke.common.adapter.storage3.cache.dao;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * The two finds bound dates differently. The range find includes both start and end, while the
 * count find takes only check-in dates strictly before "to".
 */
public interface DailyCacheDao extends CrudDao<DailyCache> {

    /**
     * Query DailyCache by the specified parameters.
     * 
     * @param hotelCode
     *            the hotel code to be query
     * @param start
     *            the first check-in date, inclusive
     * @param end
     *            the last check-in date, inclusive
     * @return the matched daily cache
     */
    List<DailyCache> find(String hotelCode, LocalDate start, LocalDate end);

    /**
     * Query DailyCache by the specified parameters.
     * 
     * @param hotelCode
     *            The hotel code to be query
     * @param to
     *            the check-in date before
     * @param count
     *            the maximum number of results
     * @return the matched daily cache
     */
    List<DailyCache> find(String hotelCode, LocalDate to, int count);
}
