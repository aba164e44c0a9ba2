/*
 * Expands each availability status DTO over every day of its inclusive date range, building
 * per-day room counts and restrictions. The results are grouped into one DailyCache per check-in
 * date, keyed inside by room type and rate plan. Zero limits on length of stay and advance days
 * become null. A restriction status counts as closed only when it equals Close. A null or empty
 * input yields an empty map.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Restrictions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.AvailStatusChangeConverter;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusDTO;
import com.derbysoft.dswitch.dto.hotel.cds.RestrictionStatus;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean under the name "availStatusChangeConverter".
 */
@Service("availStatusChangeConverter")
public class AvailStatusChangeConverterImpl implements AvailStatusChangeConverter {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public Map<LocalDate, DailyCache> converter(String hotelCode, List<AvailStatusDTO> availStatusChanges) {
        Map<LocalDate, DailyCache> groupByCheckIn = new HashMap<LocalDate, DailyCache>();
        // Returns an empty, mutable map rather than null, so callers can add to it.
        if (CollectionUtils.isEmpty(availStatusChanges)) {
            logger.info("No Avail Status Changes for Hotel[{}]", hotelCode);
            return groupByCheckIn;
        }
        for (AvailStatusDTO availStatusChange : availStatusChanges) {
            String roomTypeCode = availStatusChange.getRoomTypeCode();
            String ratePlanCode = availStatusChange.getRatePlanCode();
            RoomCategory roomCategory = new RoomCategory(roomTypeCode, ratePlanCode);
            // The booking limit is copied as is: zero stays a room count of 0, unlike the
            // restriction numbers below.
            Integer bookingLimit = availStatusChange.getBookingLimit();
            // A zero limit is treated as no limit and stored as null.
            Integer minLos = getNullIfZero(availStatusChange.getMinLOS());
            Integer maxLos = getNullIfZero(availStatusChange.getMaxLOS());
            Integer minArrivalLos = getNullIfZero(availStatusChange.getMinLosArrival());
            Integer maxArrivalLos = getNullIfZero(availStatusChange.getMaxLosArrival());
            Integer minAdvanceDay = getNullIfZero(availStatusChange.getMinAdvanceDay());
            Integer maxAdvanceDay = getNullIfZero(availStatusChange.getMaxAdvanceDay());
            RestrictionStatus masterRestriction = availStatusChange.getMasterRestriction();
            RestrictionStatus arrivalRestriction = availStatusChange.getArrivalRestriction();
            RestrictionStatus departureRestriction = availStatusChange.getDepartureRestriction();
            DateRangeDTO dateRange = availStatusChange.getDateRange();
            LocalDate start = new LocalDate(dateRange.getStart());
            LocalDate end = new LocalDate(dateRange.getEnd());

            // Both ends are inclusive. A range whose end is two days after its start gives three
            // days, an equal start and end gives one, and an end before the start gives none.
            for (LocalDate date = start; !date.isAfter(end); date = date.plusDays(1)) {
                // Each day gets its own value and Restrictions objects, so later edits to one day
                // cannot leak into another.
                DailyCacheValue dailyCacheValue = new DailyCacheValue();

                dailyCacheValue.setRoomCount(bookingLimit);

                Restrictions restrictions = new Restrictions();
                restrictions.setMinStayThroughLos(minLos);
                restrictions.setMaxStayThroughLos(maxLos);
                restrictions.setMinStayArrivalLos(minArrivalLos);
                restrictions.setMaxStayArrivalLos(maxArrivalLos);
                restrictions.setMinAdvDay(minAdvanceDay);
                restrictions.setMaxAdvDay(maxAdvanceDay);
                // A null status is not equal to Close, so it yields FALSE just like an open
                // status.
                restrictions.setClose(RestrictionStatus.Close.equals(masterRestriction) ? Boolean.TRUE : Boolean.FALSE);
                restrictions.setCloseArrival(RestrictionStatus.Close.equals(arrivalRestriction) ? Boolean.TRUE : Boolean.FALSE);
                restrictions.setCloseDeparture(RestrictionStatus.Close.equals(departureRestriction) ? Boolean.TRUE : Boolean.FALSE);
                dailyCacheValue.setRestrictions(restrictions);

                //First DailyCache
                if (groupByCheckIn.get(date) == null) {
                    DailyCache dailyCache = new DailyCache();
                    dailyCache.setHotelCode(hotelCode);
                    dailyCache.setCheckIn(date);

                    Map<RoomCategory, DailyCacheValue> values = new HashMap<RoomCategory, DailyCacheValue>();
                    values.put(roomCategory,dailyCacheValue);
                    dailyCache.setValues(values);

                    groupByCheckIn.put(date, dailyCache);
                } else {
                    Map<RoomCategory, DailyCacheValue> valueMap = groupByCheckIn.get(date).getValues();
                    valueMap.put(roomCategory,dailyCacheValue);
                }
            }
        }
        return groupByCheckIn;
    }

    /**
     * Null stays null, 0 becomes null and any other value is returned unchanged. The null check
     * comes first because num==0 unboxes.
     */
    private Integer getNullIfZero(Integer num) {
        if (num != null && num==0) {
            return null;
        }
        return num;
    }
}
