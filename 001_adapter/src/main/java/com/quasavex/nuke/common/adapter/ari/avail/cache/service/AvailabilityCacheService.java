/*
 * Contract for reading, writing and pruning one hotel's cached availability, with loaded rows
 * keyed by stay span.
 */
package com.quasavex.nuke.common.adapter.ari.avail.cache.service;

import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

public interface AvailabilityCacheService {

  public Map<StaySpan, AvailabilityCache> load(String hotelCode, LocalDate start, LocalDate end);

  public Map<StaySpan, AvailabilityCache> load(String hotelCode, Collection<LocalDate> dateList);

  public void storeCache(Collection<AvailabilityCache> availabilityCaches);

  /**
   * Deletes up to maxResult rows of the hotel whose check-in is before maxCheckIn.
   */
  public void clearExpired(String hotelCode, LocalDate maxCheckIn, int maxResult);

}
