/*
 * Transactional service over the availability cache DAO. It loads a hotel's rows for a date span
 * into a map keyed by StaySpan, stamps and saves rows, and deletes older rows in bounded batches.
 * The collection-based load reduces its dates to their minimum and maximum and hands them to the
 * range load. The DAO must be set through the setter before any method is called.
 */
package com.quasavex.nuke.common.adapter.ari.avail.cache.service;

import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("availabilityCacheService")
public class AvailabilityCacheServiceImpl implements AvailabilityCacheService {

  private AvailabilityCacheDao availabilityCacheDao;

  @Override
  @Transactional(readOnly = true)
  @PerfDuration(action = "query", target = "Mysql")
  public Map<StaySpan, AvailabilityCache> load(String hotelCode, LocalDate start, LocalDate end) {
    Map<StaySpan, AvailabilityCache> availabilityCacheMap = Maps.newHashMap();

    List<AvailabilityCache> availabilityCaches = availabilityCacheDao.find(hotelCode, start, end);

    for (AvailabilityCache availabilityCache : availabilityCaches) {
      StaySpan staySpan =
          new StaySpan(availabilityCache.getCheckIn(), availabilityCache.getLos());

      // Rows that share check-in and los collapse to one entry, and the later row in the DAO's
      // list wins.
      availabilityCacheMap.put(staySpan, availabilityCache);
    }

    return availabilityCacheMap;
  }

  @Override
  @Transactional(readOnly = true)
  @PerfDuration(action = "query", target = "Mysql")
  public Map<StaySpan, AvailabilityCache> load(String hotelCode, Collection<LocalDate> dateList) {

    // A null or empty collection fails here with IllegalStateException, before Collections.min
    // would throw on an empty input.
    Preconditions.checkState(CollectionUtils.isNotEmpty(dateList), "no days to load cache");

    LocalDate start = Collections.min(dateList);
    LocalDate end = Collections.max(dateList);

    // Only the outer dates matter: for dates on the 3rd and the 10th, every cached check-in from
    // the 3rd through the 10th is returned, not just those two days.
    return load(hotelCode, start, end);
  }

  @Override
  @Transactional
  @PerfDuration(action = "persist", target = "Mysql")
  public void storeCache(Collection<AvailabilityCache> availabilityCaches) {
    for (AvailabilityCache availabilityCache : availabilityCaches) {
      // An existing timestamp is kept, so storing a row again does not refresh it.
      if (availabilityCache.getTimestamp() == null) {
        availabilityCache.setTimestamp(System.currentTimeMillis());
      }

      availabilityCacheDao.saveOrUpdate(availabilityCache);
    }
  }

  @Override
  @Transactional
  @PerfDuration(action = "query", target = "Mysql")
  public void clearExpired(String hotelCode, LocalDate maxCheckIn, int maxResult) {
    List<AvailabilityCache> caches = availabilityCacheDao.find(hotelCode, maxCheckIn, maxResult);
    for (AvailabilityCache availabilityCache : caches) {
      availabilityCacheDao.delete(availabilityCache);

    }
  }

  public void setAvailabilityCacheDao(AvailabilityCacheDao availabilityCacheDao) {
    this.availabilityCacheDao = availabilityCacheDao;
  }


}
