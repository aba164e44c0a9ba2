/* Stand-in for the DerbySoft DSwitch Storage service that DefaultHotelBuyerRemoteService calls, written from its callers in nuke-common. */
package com.quasavex.stubserver.storage;

import com.derbysoft.dswitch.dto.common.ErrorDTO;
import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailRS;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusDTO;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeCriterionDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.InventoryChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.LOSRateChangeRS;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.derbysoft.dswitch.remote.hotel.dto.AbstractRS;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailStatusChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailStatusChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelDailyRateChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelDailyRateChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelInventoryChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelInventoryChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelLOSRateChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelLOSRateChangeResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps each hotel's availability and restrictions ({@link AvailStatusDTO}) and daily rates ({@link DailyRateChangeDTO}),
 * each stamped with the time it was set, and answers what DefaultHotelBuyerRemoteService posts to
 * {@code <mount>/<operation>}: the changes after a request's timestamp within its dates, room types and rate plans.
 * Data is set by POSTing {@code {"hotelCode":..,"availStatuses":[..],"dailyRates":[..]}} to {@code <mount>/hotel}.
 * Timestamps are change times in milliseconds; a reply's timestamp is the latest change time it covers.
 */
public class StorageServlet extends HttpServlet {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final Map<String, HotelData> hotels = new ConcurrentHashMap<String, HotelData>();

    private final AtomicLong clock = new AtomicLong();

    public static class HotelData {
        public String hotelCode;
        public List<AvailStatusDTO> availStatuses = new ArrayList<AvailStatusDTO>();
        public List<DailyRateChangeDTO> dailyRates = new ArrayList<DailyRateChangeDTO>();
        final List<Long> availTimes = new ArrayList<Long>();
        final List<Long> rateTimes = new ArrayList<Long>();
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String operation = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        Object reply;
        if ("hotel".equals(operation)) {
            reply = "{\"timestamp\":\"" + set(MAPPER.readValue(req.getInputStream(), HotelData.class)) + "\"}";
        } else if ("getHotelChange".equals(operation)) {
            reply = hotelChange(MAPPER.readValue(req.getInputStream(), HotelChangeRequest.class));
        } else if ("getAvailStatusChange".equals(operation)) {
            reply = availStatusChange(MAPPER.readValue(req.getInputStream(), HotelAvailStatusChangeRequest.class));
        } else if ("getDailyRateChange".equals(operation)) {
            reply = dailyRateChange(MAPPER.readValue(req.getInputStream(), HotelDailyRateChangeRequest.class));
        } else if ("getInventoryChange".equals(operation)) {
            HotelInventoryChangeRequest request = MAPPER.readValue(req.getInputStream(), HotelInventoryChangeRequest.class);
            HotelInventoryChangeResponse response = new HotelInventoryChangeResponse();
            if (known(response, request.getInventoryChangeRQ().getHotelCode())) {
                response.setInventoryChangeRS(new InventoryChangeRS());
            }
            reply = response;
        } else if ("getLOSRateChange".equals(operation)) {
            HotelLOSRateChangeRequest request = MAPPER.readValue(req.getInputStream(), HotelLOSRateChangeRequest.class);
            HotelLOSRateChangeResponse response = new HotelLOSRateChangeResponse();
            if (known(response, request.getLosRateChangeRQ().getHotelCode())) {
                response.setLosRateChangeRS(new LOSRateChangeRS());
            }
            reply = response;
        } else if ("getAvailability".equals(operation)) {
            HotelAvailRequest request = MAPPER.readValue(req.getInputStream(), HotelAvailRequest.class);
            HotelAvailResponse response = new HotelAvailResponse();
            boolean all = true;
            for (String hotelCode : request.getHotelAvailRQ().getAvailCriteria().getHotelCodesList()) {
                all = all && known(response, hotelCode);
            }
            if (all) {
                response.setHotelAvailRS(new HotelAvailRS());
            }
            reply = response;
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no Storage operation " + operation);
            return;
        }
        resp.setContentType("application/json; charset=UTF-8");
        if (reply instanceof String) {
            resp.getWriter().write((String) reply);
        } else {
            MAPPER.writeValue(resp.getOutputStream(), reply);
        }
    }

    private synchronized long set(HotelData posted) {
        HotelData data = hotels.get(posted.hotelCode);
        if (data == null) {
            data = new HotelData();
            data.hotelCode = posted.hotelCode;
            hotels.put(posted.hotelCode, data);
        }
        long time = Math.max(System.currentTimeMillis(), clock.get() + 1);
        clock.set(time);
        for (AvailStatusDTO each : posted.availStatuses) {
            data.availStatuses.add(each);
            data.availTimes.add(time);
        }
        for (DailyRateChangeDTO each : posted.dailyRates) {
            data.dailyRates.add(each);
            data.rateTimes.add(time);
        }
        return time;
    }

    private boolean known(AbstractRS response, String hotelCode) {
        if (hotels.containsKey(hotelCode)) {
            return true;
        }
        ErrorDTO error = new ErrorDTO();
        error.setCode("HotelNotFound");
        error.setMessage("hotel [" + hotelCode + "] is not in Storage");
        error.setSource("Storage");
        response.setError(error);
        return false;
    }

    private synchronized HotelChangeResponse hotelChange(HotelChangeRequest request) {
        List<HotelChangeDTO> changes = new ArrayList<HotelChangeDTO>();
        for (HotelChangeCriterionDTO criterion : request.getHotelChangeRQ().getHotelChangeCriteriaList()) {
            HotelData data = hotels.get(criterion.getHotelCode());
            if (data == null) {
                continue;
            }
            HotelChangeDTO change = new HotelChangeDTO();
            change.setHotelCode(data.hotelCode);
            change.setAvailStatusHasChanged(!avails(data, criterion.getAvailStatusTimestamp(), criterion.getDateRange(), null, null, false).isEmpty());
            change.setInventoryHasChanged(!avails(data, criterion.getInventoryTimestamp(), criterion.getDateRange(), null, null, true).isEmpty());
            change.setRateHasChanged(!rates(data, criterion.getRateTimestamp(), criterion.getDateRange(), null, null).isEmpty());
            changes.add(change);
        }
        HotelChangeRS rs = new HotelChangeRS();
        rs.setHotelChangesList(changes);
        HotelChangeResponse response = new HotelChangeResponse();
        response.setHotelChangeRS(rs);
        return response;
    }

    private synchronized HotelAvailStatusChangeResponse availStatusChange(HotelAvailStatusChangeRequest request) {
        HotelAvailStatusChangeResponse response = new HotelAvailStatusChangeResponse();
        String hotelCode = request.getAvailStatusChangeRQ().getHotelCode();
        if (known(response, hotelCode)) {
            HotelData data = hotels.get(hotelCode);
            AvailStatusChangeRS rs = new AvailStatusChangeRS();
            rs.setAvailStatusesList(avails(data, request.getAvailStatusChangeRQ().getTimestamp(), request.getAvailStatusChangeRQ().getDateRange(),
                    request.getAvailStatusChangeRQ().getRoomTypesList(), request.getAvailStatusChangeRQ().getRatePlansList(), false));
            rs.setTimestamp(latest(data.availTimes, request.getAvailStatusChangeRQ().getTimestamp()));
            response.setAvailStatusChangeRS(rs);
        }
        return response;
    }

    private synchronized HotelDailyRateChangeResponse dailyRateChange(HotelDailyRateChangeRequest request) {
        HotelDailyRateChangeResponse response = new HotelDailyRateChangeResponse();
        String hotelCode = request.getDailyRateChangeRQ().getHotelCode();
        if (known(response, hotelCode)) {
            HotelData data = hotels.get(hotelCode);
            DailyRateChangeRS rs = new DailyRateChangeRS();
            rs.setDailyRateChangesList(rates(data, request.getDailyRateChangeRQ().getTimestamp(), request.getDailyRateChangeRQ().getDateRange(),
                    request.getDailyRateChangeRQ().getRoomTypesList(), request.getDailyRateChangeRQ().getRatePlansList()));
            rs.setTimestamp(latest(data.rateTimes, request.getDailyRateChangeRQ().getTimestamp()));
            response.setDailyRateChangeRS(rs);
        }
        return response;
    }

    private List<AvailStatusDTO> avails(HotelData data, String timestamp, DateRangeDTO range, List<String> roomTypes, List<String> ratePlans,
                                        boolean inventoryOnly) {
        List<AvailStatusDTO> found = new ArrayList<AvailStatusDTO>();
        for (int i = 0; i < data.availStatuses.size(); i++) {
            AvailStatusDTO each = data.availStatuses.get(i);
            DateRangeDTO clipped = clip(each.getDateRange(), range);
            if (after(data.availTimes.get(i), timestamp) && clipped != null && (!inventoryOnly || each.getBookingLimit() != null)
                    && matches(roomTypes, each.getRoomTypeCode()) && matches(ratePlans, each.getRatePlanCode())) {
                AvailStatusDTO copy = MAPPER.convertValue(each, AvailStatusDTO.class);
                copy.setDateRange(clipped);
                found.add(copy);
            }
        }
        return found;
    }

    private List<DailyRateChangeDTO> rates(HotelData data, String timestamp, DateRangeDTO range, List<String> roomTypes, List<String> ratePlans) {
        List<DailyRateChangeDTO> found = new ArrayList<DailyRateChangeDTO>();
        for (int i = 0; i < data.dailyRates.size(); i++) {
            DailyRateChangeDTO each = data.dailyRates.get(i);
            DateRangeDTO clipped = clip(each.getDateRange(), range);
            if (after(data.rateTimes.get(i), timestamp) && clipped != null
                    && matches(roomTypes, each.getRoomTypeCode()) && matches(ratePlans, each.getRatePlanCode())) {
                DailyRateChangeDTO copy = MAPPER.convertValue(each, DailyRateChangeDTO.class);
                copy.setDateRange(clipped);
                found.add(copy);
            }
        }
        return found;
    }

    private static boolean after(long changeTime, String timestamp) {
        return timestamp == null || timestamp.isEmpty() || changeTime > Long.parseLong(timestamp);
    }

    private static boolean matches(List<String> codes, String code) {
        return codes == null || codes.isEmpty() || codes.contains(code);
    }

    /** The part of the held range inside the asked one (ISO dates compare as text), or null when they do not meet. */
    private static DateRangeDTO clip(DateRangeDTO held, DateRangeDTO asked) {
        if (asked == null) {
            return held;
        }
        String start = held.getStart().compareTo(asked.getStart()) > 0 ? held.getStart() : asked.getStart();
        String end = held.getEnd().compareTo(asked.getEnd()) < 0 ? held.getEnd() : asked.getEnd();
        return start.compareTo(end) > 0 ? null : new DateRangeDTO(start, end);
    }

    private static String latest(List<Long> times, String timestamp) {
        long latest = timestamp == null || timestamp.isEmpty() ? 0 : Long.parseLong(timestamp);
        for (Long time : times) {
            latest = Math.max(latest, time);
        }
        return String.valueOf(latest);
    }
}
