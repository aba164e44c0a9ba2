package com.quasavex.nuke.common.adapter.storage3.fetch.service;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Criteria of one fetch of a hotel's Storage changes: the date span, the timestamp of the
 * last fetch (null fetches all) and the room types / rate plans (null means all).
 */
public class Conditions {

    private String hotelCode;

    private LocalDate start;

    private LocalDate end;

    private String timestamp;

    private List<String> roomTypeCodes;

    private List<String> ratePlanCodes;

    public Conditions() {
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public LocalDate getStart() {
        return start;
    }

    public void setStart(LocalDate start) {
        this.start = start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public void setEnd(LocalDate end) {
        this.end = end;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<String> getRoomTypeCodes() {
        return roomTypeCodes;
    }

    public List<String> getRatePlanCodes() {
        return ratePlanCodes;
    }
}
