/*
 * Sends hotel availability and change queries to a remote buyer service and returns the response
 * payloads. Each query method builds its request object, attaches a RequestHeader of source,
 * destination and a fresh task id, logs the request as compact XML under a random request id,
 * calls the remote service, logs the response under the same id, and passes it to validate, which
 * throws when the response carries an error. The remote client and destination come from the
 * constructors or the @Config setters and must be set before the first call; source defaults to
 * default_source.
 */
package com.quasavex.nuke.common.adapter.storage3.proxy;

import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.derbysoft.dswitch.dto.common.ErrorDTO;
import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailCriteriaDTO;
import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailRQ;
import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailRS;
import com.derbysoft.dswitch.dto.hotel.avail.RoomStayCandidateDTO;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRQ;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRQ;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeCriterionDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRQ;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.InventoryChangeRQ;
import com.derbysoft.dswitch.dto.hotel.cds.InventoryChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.LOSRateChangeRQ;
import com.derbysoft.dswitch.dto.hotel.cds.LOSRateChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.Type;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.derbysoft.dswitch.dto.hotel.common.StayDateRangeDTO;
import com.derbysoft.dswitch.remote.hotel.buyer.DefaultHotelBuyerRemoteService;
import com.derbysoft.dswitch.remote.hotel.buyer.HotelBuyerRemoteService;
import com.derbysoft.dswitch.remote.hotel.dto.AbstractRQ;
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
import com.derbysoft.dswitch.remote.hotel.dto.RequestHeader;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.SerializableConverter;

import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TraceWatch
public class StorageProxy implements 
        HotelAvailStatusChangeService,
        HotelDailyRateChangeService,
        HotelInventoryChangeService,
        HotelLOSRateChangeService,
        HotelAvailService,
        HotelChangeService {

    /**
     * Used only by validate to report remote errors.
     */
    private Logger logger = LoggerFactory.getLogger(StorageProxy.class);

    /**
     * Separate category for the full request and response XML, so these bodies can be switched on
     * apart from the error logger.
     */
    private Log streamLog = LogFactory.getLog("http.StreamLog.StorageProxy");
    
    /**
     * Header source used unless the three-argument constructor or setSource supplies another.
     */
    protected static final String DEFAULT_SOURCE = "default_source";

    /**
     * Null after the no-argument constructor until setRemoteAddress or setRemoteService runs;
     * every query method calls through it.
     */
    private HotelBuyerRemoteService remoteService;

    /**
     * Header destination; null until a constructor or setDestination sets it.
     */
    private String destination;

    private String source = DEFAULT_SOURCE;

    /**
     * For setter-based configuration: remote address and destination must both be set before any
     * query.
     */
    public StorageProxy() {
    }

    public StorageProxy(String remoteAddress, String destination) {
        // Builds the client directly from the address; unlike setRemoteAddress this does not
        // reject null.
        this.remoteService = new DefaultHotelBuyerRemoteService(remoteAddress);
        this.destination = destination;
    }
    
    public StorageProxy(String remoteAddress, String destination, String source) {
    	// Runs the two-argument constructor first, then replaces the default source.
    	this(remoteAddress, destination);
    	this.source = source;
    }

    @Override
    @PerfDuration(action = "getHotelChange", target = "Storage")
    public HotelChangeRS getHotelChange(
            List<HotelChangeCriterionDTO> hotelChangeCriterias) {
        HotelChangeRQ hotelChangeRQ = new HotelChangeRQ();
        hotelChangeRQ.setHotelChangeCriteriaList(hotelChangeCriterias);

        // Reads source, destination and the remote client through their getters, while the other
        // query methods read the fields, so overriding those getters in a subclass affects only
        // this method.
        RequestHeader header = new RequestHeader(getSource(), getDestination(),
                getTaskId());

        HotelChangeRequest request = new HotelChangeRequest(header, hotelChangeRQ);
        // 32 uppercase hex characters, a random UUID with dashes removed; it only pairs the
        // request and response log lines and is not sent, the header carrying a separate task id.
        String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        log(requestId, request);
        HotelChangeResponse response = getRemoteService().getHotelChange(request);
        log(requestId, response);

        // Throws IllegalStateException on a response error, so no payload is returned from an
        // error response.
        validate(response);

        return response.getHotelChangeRS();
    }

    @Override
    @PerfDuration(action = "getHotelAvail", target = "Storage")
    public HotelAvailRS getHotelAvail(List<String> hotelCodes, LocalDate checkin, LocalDate checkout,
                                      Integer roomCount, Integer adultCount, Integer childCount) {

        HotelAvailRequest request = new HotelAvailRequest();
        HotelAvailRQ hotelAvailRQ = new HotelAvailRQ();
        HotelAvailCriteriaDTO availCriteria = new HotelAvailCriteriaDTO();
        availCriteria.setHotelCodesList(hotelCodes);
        // checkin and checkout must be non-null; Joda LocalDate.toString gives ISO yyyy-MM-dd
        // strings.
        StayDateRangeDTO stayDateRange = new StayDateRangeDTO(checkin.toString(), checkout.toString());
        availCriteria.setStayDateRange(stayDateRange);
        // One room stay candidate, so a single room and guest combination is asked for in each
        // call.
        RoomStayCandidateDTO roomStayCandidate = new RoomStayCandidateDTO(roomCount, adultCount, childCount);
        availCriteria.setRoomStayCandidate(roomStayCandidate);
        hotelAvailRQ.setAvailCriteria(availCriteria);
        request.setHotelAvailRQ(hotelAvailRQ);
        RequestHeader header = new RequestHeader(source, destination, getTaskId());
        request.setHeader(header);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        log(requestId, request);
        HotelAvailResponse response = remoteService.getAvailability(request);
        log(requestId, response);
        // A null response is still logged, then yields null instead of an exception.
        if (response != null) {
            validate(response);
            return response.getHotelAvailRS();
        }
        return null;
    }

    @Override
    @PerfDuration(action = "getLOSRateChange", target = "Storage")
    public LOSRateChangeRS getLOSRateChange(String hotelCode, String timestamp, LocalDate start, LocalDate end, List<String> roomTypeCodes, List<String> ratePlanCodes) {
        HotelLOSRateChangeRequest request = new HotelLOSRateChangeRequest();
        LOSRateChangeRQ changeRQ = new LOSRateChangeRQ();
        changeRQ.setHotelCode(hotelCode);
        // start and end must be non-null and are sent as ISO date strings.
        changeRQ.setDateRange(new DateRangeDTO(start.toString(), end.toString()));
        changeRQ.setRoomTypesList(roomTypeCodes);
        changeRQ.setRatePlansList(ratePlanCodes);
        changeRQ.setTimestamp(timestamp);
        // Every change query here is sent with Type.Delta and the caller's timestamp.
        changeRQ.setType(Type.Delta);
        request.setLosRateChangeRQ(changeRQ);
        RequestHeader header = new RequestHeader(source, destination, getTaskId());
        request.setHeader(header);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        log(requestId, request);
        HotelLOSRateChangeResponse response = remoteService.getLOSRateChange(request);
        log(requestId, response);
        // Null response returns null; otherwise any error in the response throws before the
        // payload is returned.
        if (response != null) {
            validate(response);
            return response.getLosRateChangeRS();
        }
        return null;
    }

    @Override
    @PerfDuration(action = "getInventoryChange", target = "Storage")
    public InventoryChangeRS getInventoryChange(String hotelCode, String timestamp, LocalDate start, LocalDate end, List<String> roomTypeCodes, List<String> ratePlanCodes) {
        HotelInventoryChangeRequest request = new HotelInventoryChangeRequest();
        InventoryChangeRQ changeRQ = new InventoryChangeRQ();
        changeRQ.setHotelCode(hotelCode);
        changeRQ.setDateRange(new DateRangeDTO(start.toString(), end.toString()));
        changeRQ.setRoomTypesList(roomTypeCodes);
        changeRQ.setRatePlansList(ratePlanCodes);
        changeRQ.setTimestamp(timestamp);
        // Same request shape as getLOSRateChange: Type.Delta, caller's timestamp, room type and
        // rate plan filters.
        changeRQ.setType(Type.Delta);
        request.setInventoryChangeRQ(changeRQ);
        RequestHeader header = new RequestHeader(source, destination, getTaskId());
        request.setHeader(header);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        log(requestId, request);
        HotelInventoryChangeResponse response = remoteService.getInventoryChange(request);
        log(requestId, response);
        // Same null and error handling as the other change queries.
        if (response != null) {
            validate(response);
            return response.getInventoryChangeRS();
        }
        return null;
    }

    @Override
    @PerfDuration(action = "getDailyRateChange", target = "Storage")
    public DailyRateChangeRS getDailyRateChange(String hotelCode, String timestamp, LocalDate start, LocalDate end, List<String> roomTypeCodes, List<String> ratePlanCodes) {
        HotelDailyRateChangeRequest request = new HotelDailyRateChangeRequest();
        DailyRateChangeRQ changeRQ = new DailyRateChangeRQ();
        changeRQ.setHotelCode(hotelCode);
        changeRQ.setDateRange(new DateRangeDTO(start.toString(), end.toString()));
        changeRQ.setRoomTypesList(roomTypeCodes);
        changeRQ.setRatePlansList(ratePlanCodes);
        changeRQ.setTimestamp(timestamp);
        // Same Delta request shape as the other change queries, differing only in the request and
        // response types.
        changeRQ.setType(Type.Delta);
        request.setDailyRateChangeRQ(changeRQ);
        RequestHeader header = new RequestHeader(source, destination, getTaskId());
        request.setHeader(header);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        log(requestId, request);
        HotelDailyRateChangeResponse response = remoteService.getDailyRateChange(request);
        log(requestId, response);
        if (response != null) {
            validate(response);
            return response.getDailyRateChangeRS();
        }
        return null;
    }

    @Override
    @PerfDuration(action = "getAvailStatusChange", target = "Storage")
    public AvailStatusChangeRS getAvailStatusChange(String hotelCode, String timestamp, LocalDate start, LocalDate end, List<String> roomTypeCodes, List<String> ratePlanCodes) {
        HotelAvailStatusChangeRequest request = new HotelAvailStatusChangeRequest();
        AvailStatusChangeRQ changeRQ = new AvailStatusChangeRQ();
        changeRQ.setHotelCode(hotelCode);
        changeRQ.setDateRange(new DateRangeDTO(start.toString(), end.toString()));
        changeRQ.setRoomTypesList(roomTypeCodes);
        changeRQ.setRatePlansList(ratePlanCodes);
        changeRQ.setTimestamp(timestamp);
        // Same Delta request shape as the other change queries; start and end must be non-null.
        changeRQ.setType(Type.Delta);
        request.setAvailStatusChangeRQ(changeRQ);
        RequestHeader header = new RequestHeader(source, destination, getTaskId());
        request.setHeader(header);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        log(requestId, request);
        HotelAvailStatusChangeResponse response = remoteService.getAvailStatusChange(request);
        log(requestId, response);
        if (response != null) {
            validate(response);
            return response.getAvailStatusChangeRS();
        }
        return null;
    }

    /**
     * Any non-null error, whatever its code, is logged at error level and thrown as
     * IllegalStateException, e.g. "Error Code [E1], error message [x], error source [y]"; a
     * response without an error passes through.
     */
    private void validate(AbstractRS response) {
        ErrorDTO error = response.getError();
        if (error != null) {
            logger.error("Error Code [" + error.getCode() + "], error message [" + error.getMessage() + "], error source [" + error.getSource() + "]");
            throw new IllegalStateException("Error Code [" + error.getCode() + "], error message [" + error.getMessage() + "], error source [" + error.getSource() + "]");
        }
    }

    /**
     * A new dashed UUID for each request header; protected and overridable by subclasses.
     */
    protected String getTaskId() {
        return UUID.randomUUID().toString();
    }

    /**
     * getHotelChange calls through this getter, so an override here changes that method's client.
     */
    public HotelBuyerRemoteService getRemoteService() {
        return remoteService;
    }

    /**
     * Replaces the client as given, e.g. with a stub in tests; no null check.
     */
    public void setRemoteService(HotelBuyerRemoteService remoteService) {
        this.remoteService = remoteService;
    }

    public String getDestination() {
        return destination;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Bound to the storage.destination setting; a null value throws IllegalArgumentException
     * instead of leaving destination null.
     */
    @Config("storage.destination")
    public void setDestination(String destination) {
        if (null == destination) {
            throw new IllegalArgumentException(
                    "storage.destination should be configed");
        }
        this.destination = destination;
    }

    @Config("storage.remote.address")
    public void setRemoteAddress(String remoteAddress) {
        if (null == remoteAddress) {
            throw new IllegalArgumentException(
                    "storage.remote.address should be configed");
        }
        this.remoteService = new DefaultHotelBuyerRemoteService(remoteAddress);
    }
    
    /**
     * Serializes only when info is enabled, because toXML builds a new XStream on every call.
     */
    private void log(String requestId, AbstractRQ request) {
    	if (streamLog.isInfoEnabled()) {
			streamLog.info(requestId + " request >| " + toXML(request));
		}
    }
    
    /**
     * Writes the response with the same request id as its request, so the two lines can be
     * matched.
     */
    private void log(String requestId, AbstractRS response) {
    	if (streamLog.isInfoEnabled()) {
			streamLog.info(requestId + " response >| " + toXML(response));
		}
    }
    
    /**
     * NO_REFERENCES writes a repeated object in full each time instead of as a reference path. The
     * Serializable converter is registered at priority -8, above the reflection converter at -9,
     * so it is tried first for types it can handle.
     */
    private static XStream createXStream() {
		XStream xstream = new XStream();
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.registerConverter(
				new SerializableConverter(xstream.getMapper(), 
											xstream.getReflectionProvider(), 
											null),
				-8);
		xstream.registerConverter(
				new ReflectionConverter(xstream.getMapper(), 
											xstream.getReflectionProvider()),
				-9);
		return xstream;
	}

	/**
	 * Each call gets a new XStream instance from createXStream, then the XML is compacted by trim.
	 */
	private static String toXML(Object object) {
		XStream xStream = createXStream();
		String xmlString = trim(xStream.toXML(object));
		return xmlString;
	}

	/**
	 * Example: "<a.b.HotelAvailRequest>" followed by a newline and "  <header>" becomes
	 * "<HotelAvailRequest><header>", and "</a.b.HotelAvailRequest>" becomes
	 * "</HotelAvailRequest>".
	 */
	private static String trim(String xmlString) {
		// drops line breaks and whitespace between tags, and package prefixes from element names
		xmlString = xmlString.replaceAll("[\n\r\t]", "")
				.replaceAll(">[\\s]+<", "><")
				.replaceAll("<(\\w+\\.)+", "<")
				.replaceAll("</(\\w+\\.)+", "</");
		return xmlString;
	}
    
}
