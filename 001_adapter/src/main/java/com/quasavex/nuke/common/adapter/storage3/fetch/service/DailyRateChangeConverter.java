/*
 * Declares conversion of a hotel's daily rate change DTOs into DailyCache entries keyed by
 * check-in date.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * @see com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO
 */
public interface DailyRateChangeConverter {

    Map<LocalDate, DailyCache> converter(String hotelCode, List<DailyRateChangeDTO> dailyRateChanges);
}
