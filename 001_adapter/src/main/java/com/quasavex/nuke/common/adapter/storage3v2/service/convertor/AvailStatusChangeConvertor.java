/*
 * Converts an availability-status response into one StorageDaily per date, room type and rate
 * plan. For each status item it reads the booking limit and the stay-length and advance-day limits
 * once, and turns each of the three restriction statuses into a Boolean that may be null. It then
 * builds a new StorageDaily, with its own Restrictions, for every date in that item's range.
 * Results are keyed by DailyRoomCategory, so a later item covering the same date, room type and
 * rate plan replaces the earlier entry.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.convertor;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.DateSpan;
import com.quasavex.nuke.common.adapter.storage3v2.model.Restrictions;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.DailyChangeConvertor;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusDTO;
import com.derbysoft.dswitch.dto.hotel.cds.RestrictionStatus;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;

public class AvailStatusChangeConvertor implements DailyChangeConvertor<AvailStatusChangeRS> {

    @Override
    @PerfDuration(action = "convert", target = "AvailStatusChangeRS")
    public Map<DailyRoomCategory, StorageDaily> convert(String hotelCode, AvailStatusChangeRS availStatusChangeRS) {
        // A null response or an empty status list gives a new, empty map rather than null.
        if (availStatusChangeRS == null || CollectionUtils.isEmpty(availStatusChangeRS.getAvailStatusesList())) {
            return Maps.newHashMap();
        }
        Map<DailyRoomCategory, StorageDaily> storageDailyMap = Maps.newHashMap();
        for (AvailStatusDTO availStatusChange : availStatusChangeRS.getAvailStatusesList()) {

            String roomTypeCode = availStatusChange.getRoomTypeCode();
            String ratePlanCode = availStatusChange.getRatePlanCode();
            // The booking limit is stored as the room count of each daily record.
            Integer bookingLimit = availStatusChange.getBookingLimit();
            Integer minLos = availStatusChange.getMinLOS();
            Integer maxLos = availStatusChange.getMaxLOS();
            Integer minArrivalLos = availStatusChange.getMinLosArrival();
            Integer maxArrivalLos = availStatusChange.getMaxLosArrival();
            Integer minAdvanceDay = availStatusChange.getMinAdvanceDay();
            Integer maxAdvanceDay = availStatusChange.getMaxAdvanceDay();

            // Null means the status was not sent. Only RestrictionStatus.Close becomes TRUE and
            // any other status becomes FALSE; for example, a master restriction of Open gives
            // close = FALSE, while a missing one leaves close null.
            Boolean close = null;
            Boolean closeToArrival = null;
            Boolean closeToDeparture = null;

            RestrictionStatus masterRestriction = availStatusChange.getMasterRestriction();
            if (masterRestriction != null) {
                close = RestrictionStatus.Close.equals(masterRestriction) ? Boolean.TRUE : Boolean.FALSE;
            }

            RestrictionStatus arrivalRestriction = availStatusChange.getArrivalRestriction();
            if (arrivalRestriction != null) {
                closeToArrival = RestrictionStatus.Close.equals(arrivalRestriction) ? Boolean.TRUE : Boolean.FALSE;
            }

            RestrictionStatus departureRestriction = availStatusChange.getDepartureRestriction();
            if (departureRestriction != null) {
                closeToDeparture = RestrictionStatus.Close.equals(departureRestriction) ? Boolean.TRUE : Boolean.FALSE;
            }

            for (LocalDate date : new DateSpan(availStatusChange.getDateRange())) {
                // Every date gets its own StorageDaily and Restrictions instance, so later edits
                // to one day's record do not touch another day's.
                StorageDaily storageDaily = new StorageDaily();

                storageDaily.setDate(date);
                storageDaily.setRoomTypeCode(roomTypeCode);
                storageDaily.setRatePlanCode(ratePlanCode);
                storageDaily.setRoomCount(bookingLimit);

                Restrictions restrictions = new Restrictions();
                restrictions.setMinStayThrough(minLos);
                restrictions.setMaxStayThrough(maxLos);
                restrictions.setMinStayArrival(minArrivalLos);
                restrictions.setMaxStayArrival(maxArrivalLos);
                restrictions.setMinAdvanceDay(minAdvanceDay);
                restrictions.setMaxAdvanceDay(maxAdvanceDay);
                restrictions.setClose(close);
                restrictions.setCloseToArrival(closeToArrival);
                restrictions.setCloseToDeparture(closeToDeparture);

                storageDaily.setRestrictions(restrictions);

                // put replaces any entry already stored for this date, room type and rate plan.
                storageDailyMap.put(new DailyRoomCategory(date, roomTypeCode, ratePlanCode), storageDaily);
            }
        }
        return storageDailyMap;
    }

}
