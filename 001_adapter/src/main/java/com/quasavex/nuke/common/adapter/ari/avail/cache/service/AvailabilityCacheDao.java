/*
 * Hotel-scoped lookups of cached availability rows, added on top of the generic CRUD operations
 * inherited from CrudDao.
 */
package com.quasavex.nuke.common.adapter.ari.avail.cache.service;

import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

import org.joda.time.LocalDate;

public interface AvailabilityCacheDao extends CrudDao<AvailabilityCache> {

  public List<AvailabilityCache> find(String hotelCode, LocalDate start, LocalDate end);

  /**
   * Returns at most maxResult rows of the hotel whose check-in falls before maxCheckIn.
   */
  public List<AvailabilityCache> find(String hotelCode, LocalDate maxCheckIn, int maxResult);
}
