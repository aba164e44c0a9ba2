/*
 * Declares conversion of a hotel's availability status DTOs into DailyCache entries keyed by
 * check-in date.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusDTO;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * @see com.derbysoft.dswitch.dto.hotel.cds.AvailStatusDTO
 */
public interface AvailStatusChangeConverter {

    Map<LocalDate, DailyCache> converter(String hotelCode, List<AvailStatusDTO> availStatusChanges);
}
