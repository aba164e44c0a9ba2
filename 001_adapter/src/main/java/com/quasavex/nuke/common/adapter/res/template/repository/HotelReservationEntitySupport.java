/*
 * Mapped superclass holding the columns shared by hotel_reservation, its history table and its
 * result table. Subclasses inherit every field mapping and add their own columns. The mapping
 * stores dates through LocalDateConverter, the daily rate lists through DecimalListConverter,
 * comments through a Hibernate custom type and both Properties fields through PropertiesConverter.
 * The getters and setters store and return fields by reference with no validation, so mutable
 * values (lists and Properties) are shared with callers.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.adapter.rac.domain.LocalDateConverter;
import com.quasavex.nuke.common.adapter.rac.domain.PropertiesConverter;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Type;
import org.joda.time.LocalDate;

/**
 * Columns shared by the stored split reservation, its history and its result
 */
@MappedSuperclass
public abstract class HotelReservationEntitySupport extends DomainObject {

    private static final long serialVersionUID = 8815012463405813311L;

    /**
     * length sets the column size JPA uses when it generates the schema; values are not checked
     * against it before saving.
     */
    @Column(name = "derby_reservation_id", length = 128)
    private String derbyReservationId;

    /**
     * The per-split id. BaseReservationPair.prepare copies it to the modifying split, and the
     * result repository looks rows up by it.
     */
    @Column(name = "split_derby_reservation_id", length = 128)
    private String splitDerbyReservationId;

    @Column(name = "channel_reservation_id", length = 128)
    private String channelReservationId;

    @Column(name = "split_channel_reservation_id", length = 128)
    private String splitChannelReservationId;

    /**
     * The supplier and cancel confirmation ids allow 256 characters, twice the size of the other
     * id columns.
     */
    @Column(name = "supplier_reservation_id", length = 256)
    private String supplierReservationId;

    @Column(name = "cancel_confirmation_id", length = 256)
    private String cancelConfirmationId;

    @Column(name = "hotel_code", length = 128)
    private String hotelCode;

    /**
     * Status and type are plain strings of up to 32 characters, with no enum mapping, so any text
     * can be stored.
     */
    @Column(name = "status", length = 32)
    private String status;

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "channel_code", length = 128)
    private String channelCode;

    @Column(name = "room_type_code", length = 128)
    private String roomTypeCode;

    @Column(name = "rate_plan_code", length = 128)
    private String ratePlanCode;

    /**
     * Joda LocalDate held through LocalDateConverter, as is checkOut below.
     */
    @Column(name = "check_in")
    @Convert(converter = LocalDateConverter.class)
    private LocalDate checkIn;

    @Column(name = "check_out")
    @Convert(converter = LocalDateConverter.class)
    private LocalDate checkOut;

    /**
     * The counts are Integer wrappers, so a count that was never set stays null rather than
     * becoming 0.
     */
    @Column(name = "room_count")
    private Integer roomCount;

    @Column(name = "adult_count")
    private Integer adultCount;

    @Column(name = "child_count")
    private Integer childCount;

    @Column(name = "customer_given_name", length = 128)
    private String customerGivenName;

    @Column(name = "customer_surname", length = 128)
    private String customerSurname;

    @Column(name = "guest_given_name", length = 128)
    private String guestGivenName;

    @Column(name = "guest_surname", length = 128)
    private String guestSurname;

    @Column(name = "currency_code", length = 8)
    private String currencyCode;

    /**
     * Numeric column of 19 digits with 4 after the point, leaving up to 15 before it.
     * totalRateAfterTax uses the same shape.
     */
    @Column(name = "total_rate_before_tax", precision = 19, scale = 4)
    private BigDecimal totalRateBeforeTax;

    @Column(name = "total_rate_after_tax", precision = 19, scale = 4)
    private BigDecimal totalRateAfterTax;

    /**
     * Stored as comma-joined text, so [20.00, 22.00] becomes "20.00,22.00", and null elements keep
     * their positions as empty tokens.
     */
    @Column(name = "daily_rates_before_tax", columnDefinition = "text")
    @Convert(converter = DecimalListConverter.class)
    private List<BigDecimal> dailyRatesBeforeTax;

    @Column(name = "daily_rates_after_tax", columnDefinition = "text")
    @Convert(converter = DecimalListConverter.class)
    private List<BigDecimal> dailyRatesAfterTax;

    /**
     * The policies use unbounded text columns rather than a length limit.
     */
    @Column(name = "cancel_policy", columnDefinition = "text")
    private String cancelPolicy;

    @Column(name = "fee_policy", columnDefinition = "text")
    private String feePolicy;

    @Column(name = "iata", length = 64)
    private String iata;

    /**
     * Read and written through the Hibernate custom type JSONListType, which is named by its class
     * string.
     */
    @Column(name = "comments", columnDefinition = "text")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.JSONListType")
    private List<String> comments;

    /**
     * Both Properties fields go through PropertiesConverter into text columns.
     */
    @Column(name = "properties", columnDefinition = "text")
    @Convert(converter = PropertiesConverter.class)
    private Properties properties;

    @Column(name = "return_properties", columnDefinition = "text")
    @Convert(converter = PropertiesConverter.class)
    private Properties returnProperties;

    public String getDerbyReservationId() {
        return derbyReservationId;
    }

    public void setDerbyReservationId(String derbyReservationId) {
        this.derbyReservationId = derbyReservationId;
    }

    public String getSplitDerbyReservationId() {
        return splitDerbyReservationId;
    }

    public void setSplitDerbyReservationId(String splitDerbyReservationId) {
        this.splitDerbyReservationId = splitDerbyReservationId;
    }

    public String getChannelReservationId() {
        return channelReservationId;
    }

    public void setChannelReservationId(String channelReservationId) {
        this.channelReservationId = channelReservationId;
    }

    public String getSplitChannelReservationId() {
        return splitChannelReservationId;
    }

    public void setSplitChannelReservationId(String splitChannelReservationId) {
        this.splitChannelReservationId = splitChannelReservationId;
    }

    public String getSupplierReservationId() {
        return supplierReservationId;
    }

    public void setSupplierReservationId(String supplierReservationId) {
        this.supplierReservationId = supplierReservationId;
    }

    public String getCancelConfirmationId() {
        return cancelConfirmationId;
    }

    public void setCancelConfirmationId(String cancelConfirmationId) {
        this.cancelConfirmationId = cancelConfirmationId;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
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

    public LocalDate getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(LocalDate checkIn) {
        this.checkIn = checkIn;
    }

    public LocalDate getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(LocalDate checkOut) {
        this.checkOut = checkOut;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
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

    public String getCustomerGivenName() {
        return customerGivenName;
    }

    public void setCustomerGivenName(String customerGivenName) {
        this.customerGivenName = customerGivenName;
    }

    public String getCustomerSurname() {
        return customerSurname;
    }

    public void setCustomerSurname(String customerSurname) {
        this.customerSurname = customerSurname;
    }

    public String getGuestGivenName() {
        return guestGivenName;
    }

    public void setGuestGivenName(String guestGivenName) {
        this.guestGivenName = guestGivenName;
    }

    public String getGuestSurname() {
        return guestSurname;
    }

    public void setGuestSurname(String guestSurname) {
        this.guestSurname = guestSurname;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public BigDecimal getTotalRateBeforeTax() {
        return totalRateBeforeTax;
    }

    public void setTotalRateBeforeTax(BigDecimal totalRateBeforeTax) {
        this.totalRateBeforeTax = totalRateBeforeTax;
    }

    public BigDecimal getTotalRateAfterTax() {
        return totalRateAfterTax;
    }

    public void setTotalRateAfterTax(BigDecimal totalRateAfterTax) {
        this.totalRateAfterTax = totalRateAfterTax;
    }

    /**
     * Returns the stored list itself, so changes a caller makes reach the entity.
     * buildHotelReservation copies the list before handing it on.
     */
    public List<BigDecimal> getDailyRatesBeforeTax() {
        return dailyRatesBeforeTax;
    }

    public void setDailyRatesBeforeTax(List<BigDecimal> dailyRatesBeforeTax) {
        this.dailyRatesBeforeTax = dailyRatesBeforeTax;
    }

    public List<BigDecimal> getDailyRatesAfterTax() {
        return dailyRatesAfterTax;
    }

    public void setDailyRatesAfterTax(List<BigDecimal> dailyRatesAfterTax) {
        this.dailyRatesAfterTax = dailyRatesAfterTax;
    }

    public String getCancelPolicy() {
        return cancelPolicy;
    }

    public void setCancelPolicy(String cancelPolicy) {
        this.cancelPolicy = cancelPolicy;
    }

    public String getFeePolicy() {
        return feePolicy;
    }

    public void setFeePolicy(String feePolicy) {
        this.feePolicy = feePolicy;
    }

    public String getIata() {
        return iata;
    }

    public void setIata(String iata) {
        this.iata = iata;
    }

    public List<String> getComments() {
        return comments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    /**
     * Returns the stored Properties object; buildHotelReservation copies it before handing it on.
     */
    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public Properties getReturnProperties() {
        return returnProperties;
    }

    public void setReturnProperties(Properties returnProperties) {
        this.returnProperties = returnProperties;
    }

}
