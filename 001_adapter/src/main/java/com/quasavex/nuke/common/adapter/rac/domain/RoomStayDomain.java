/*
 * Embeddable row of one room stay within a reservation: room type and rate plan codes, check-in
 * and check-out dates, guest and room counts, free-form properties and the list of daily rates.
 * getRateKey groups the seven fields a rate depends on. Equality and hashing combine that key with
 * the properties and daily rates, so two stays are equal only when all of these match.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embeddable;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.LocalDate;

@Embeddable
public class RoomStayDomain implements Serializable {

    private static final long serialVersionUID = -8418437004712869425L;

    @Column(name = "room_type_code", length = 128)
    private String roomTypeCode;

    @Column(name = "rate_plan_code", length = 128)
    private String ratePlanCode;

    /**
     * Both dates go to DATE columns through LocalDateConverter, which passes null through.
     */
    @Column(name = "checkin")
    @Convert(converter = LocalDateConverter.class)
    private LocalDate checkin;

    @Column(name = "checkout")
    @Convert(converter = LocalDateConverter.class)
    private LocalDate checkout;

    /**
     * The counts are Integer, so a missing value stays null rather than zero.
     */
    @Column(name = "adult_count")
    private Integer adultCount;

    @Column(name = "child_count")
    private Integer childCount;

    @Column(name = "room_count")
    private Integer roomCount;

    @Column(name = "properties", columnDefinition = "text")
    @Convert(converter = PropertiesConverter.class)
    private Properties properties;

    /**
     * All daily rates share one text column through RateListConverter, kept in list order.
     */
    @Column(name = "daily_rates", columnDefinition = "text")
    @Convert(converter = RateListConverter.class)
    private List<RateDomain> dailyRates;

    /**
     * Public no-arg constructor; the setters fill the fields afterwards.
     */
    public RoomStayDomain() {
    }

    /**
     * The fields the rate depends on: equal keys mean an unchanged rate
     */
    public Object getRateKey() {
        // List equality compares element by element and allows nulls, so two stays with the same
        // codes, dates and counts have equal keys even when their properties or daily rates
        // differ. Changing any one of the seven fields, such as checkout, gives a different key.
        return Arrays.<Object> asList(roomTypeCode, ratePlanCode, checkin, checkout, adultCount, childCount, roomCount);
    }

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }

    public String getRatePlanCode() {
        return ratePlanCode;
    }

    public void setRatePlanCode(String ratePlanCode) {
        this.ratePlanCode = ratePlanCode;
    }

    public LocalDate getCheckin() {
        return checkin;
    }

    public void setCheckin(LocalDate checkin) {
        this.checkin = checkin;
    }

    public LocalDate getCheckout() {
        return checkout;
    }

    public void setCheckout(LocalDate checkout) {
        this.checkout = checkout;
    }

    public Integer getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(Integer adultCount) {
        this.adultCount = adultCount;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public List<RateDomain> getDailyRates() {
        return dailyRates;
    }

    public void setDailyRates(List<RateDomain> dailyRates) {
        this.dailyRates = dailyRates;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the rate key's hash and mixes in the properties and daily rates, the same
        // parts equals compares. Daily rates hash through RateDomain, which ignores trailing
        // zeros.
        int result = getRateKey().hashCode();
        result = prime * result + ((properties == null) ? 0 : properties.hashCode());
        result = prime * result + ((dailyRates == null) ? 0 : dailyRates.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        RoomStayDomain other = (RoomStayDomain) obj;
        // Daily rates compare as lists, element by element, using RateDomain's scale-blind
        // equality.
        return getRateKey().equals(other.getRateKey()) && ObjectUtils.equals(properties, other.properties)
               && ObjectUtils.equals(dailyRates, other.dailyRates);
    }

    @Override
    public String toString() {
        // Leaves out the properties.
        return "RoomStayDomain [roomTypeCode=" + roomTypeCode + ", ratePlanCode=" + ratePlanCode + ", checkin=" + checkin
               + ", checkout=" + checkout + ", adultCount=" + adultCount + ", childCount=" + childCount + ", roomCount="
               + roomCount + ", dailyRates=" + dailyRates + "]";
    }

}
