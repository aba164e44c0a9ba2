/*
 * Contract converting one DailyRateChangeDTO into Fees grouped by date, allowing several fees per
 * date.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service;

import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;
import com.google.common.collect.ListMultimap;

import org.joda.time.LocalDate;

public interface FeeConvertor {
    ListMultimap<LocalDate,Fee> convert(DailyRateChangeDTO dailyRateChangeDTO);
}
