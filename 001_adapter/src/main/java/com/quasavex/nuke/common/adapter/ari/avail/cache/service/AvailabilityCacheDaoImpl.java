/*
 * Implements the availability cache lookups with Hibernate criteria that filter on hotelCode and
 * checkIn. The range query goes through the inherited findByCriteria. The capped query binds the
 * criteria to the current session itself so that it can set a row limit.
 */
package com.quasavex.nuke.common.adapter.ari.avail.cache.service;

import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Repository;

@Repository
public class AvailabilityCacheDaoImpl extends BaseDaoSupport<AvailabilityCache> implements AvailabilityCacheDao {

  @Override
  public List<AvailabilityCache> find(String hotelCode, LocalDate start, LocalDate end) {

    DetachedCriteria criteria =
        createDetachedCriteria().add(Restrictions.eq("hotelCode", hotelCode))
            .add(Restrictions.between("checkIn", start, end));

    return findByCriteria(criteria);
  }

  @Override
  public List<AvailabilityCache> find(String hotelCode, LocalDate maxCheckIn, int maxResult) {
    DetachedCriteria criteria =
        createDetachedCriteria().add(Restrictions.eq("hotelCode", hotelCode))
            .add(Restrictions.lt("checkIn", maxCheckIn));

    Criteria realCriteria = criteria.getExecutableCriteria(getSession());
    realCriteria.setFirstResult(0);
    realCriteria.setMaxResults(maxResult);

    return (List<AvailabilityCache>) realCriteria.list();
  }


}
