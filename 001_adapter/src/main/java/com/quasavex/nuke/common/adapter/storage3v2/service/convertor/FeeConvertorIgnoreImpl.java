/*
 * FeeConvertor that drops all taxes and service charges by returning a new, empty multimap for
 * every rate change, so every stored day ends up with an empty fee list.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.convertor;

import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.quasavex.nuke.common.adapter.storage3v2.service.FeeConvertor;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import org.joda.time.LocalDate;

public class FeeConvertorIgnoreImpl implements FeeConvertor {

    @Override
    public ListMultimap<LocalDate, Fee> convert(DailyRateChangeDTO dailyRateChange) {
        return ArrayListMultimap.create();
    }
}
