/*
 * Runs Hibernate criteria queries for one hotel's DailyCache rows. It builds on the detached
 * criteria helpers of BaseDaoSupport and matches on the hotelCode and checkIn properties.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.dao;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Repository;

@Repository
public class DailyCacheDaoImpl extends BaseDaoSupport<DailyCache> implements DailyCacheDao {

    @Override
    public List<DailyCache> find(String hotelCode, LocalDate start, LocalDate end) {
        // between includes both ends, so rows checking in on start or on end are returned.
        DetachedCriteria criteria = createDetachedCriteria().add(Restrictions.eq("hotelCode", hotelCode))
                .add(Restrictions.between("checkIn", start, end));
        return findByCriteria(criteria);
    }

    @Override
    public List<DailyCache> find(String hotelCode, LocalDate to, int count) {
        // lt excludes rows that check in on the given date itself.
        DetachedCriteria criteria = createDetachedCriteria().add(Restrictions.eq("hotelCode", hotelCode))
                .add(Restrictions.lt("checkIn", to));
        // The query is bound to the current session here so that paging can be applied.
        Criteria cri = criteria.getExecutableCriteria(getSession());
        // No ordering is set, so the database decides which matching rows fill the count limit.
        cri.setFirstResult(0);
        cri.setMaxResults(count);

        return cri.list();
    }
}
