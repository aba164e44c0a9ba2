/*
 * Contract for one hotel reservation: identifiers from several sides, supplier codes and local
 * codes for hotel, room type and rate plan, stay dates and counts, guest and customer names,
 * prices, policies and a payment card. Besides typed accessors it exposes two separate Properties
 * bags, plain and return, each readable one key at a time or replaced as a whole.
 */
package com.quasavex.nuke.common.adapter.res;

import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;

import org.joda.time.LocalDate;

/**
 * 
 * Hotel Reservation
 *
 */
public interface HotelReservation {

	/**
	 * No setter is declared for the key, unlike the group's key, so how it gets its value is left
	 * to the implementation.
	 */
	public String getKey();
	
	public String getType();
	public void setType(String type);
	
	public String getStatus();
	public void setStatus(String status);
	
	/**
	 * Constants offers PROCESS_STATUS_ values for this field, separate from the reservation status
	 * above.
	 */
	public String getProcessStatus();
	public void setProcessStatus(String processStatus);
	/**
	 * Boolean view of the process status; how it maps the string is up to the implementation.
	 */
	public boolean isProcessSuccess();
	
	public void setDerbyReservationId(String derbyReservationId);
	public String getDerbyReservationId();
	
	public void setChannelReservationId(String channelReservationId);
	public String getChannelReservationId();
	
	/**
	 * Split ids sit beside the main ids; SplitIdGenerator implementations derive one from a
	 * reservation id, a split count and a sequence number.
	 */
	public String getSplitDerbyReservationId();
	public void setSplitDerbyReservationId(String splitDerbyReservationId);
	
	public String getSplitChannelReservationId();
	public void setSplitChannelReservationId(String splitChannelReservationId);
	
	public String getSupplierReservationId();
	public void setSupplierReservationId(String supplierReservationId);
	
	/**
	 * Supplier-side hotel, room type and rate plan codes are kept apart from the local codes
	 * below, so both sets travel with the reservation.
	 */
	public String getSupplierHotelCode();
	public void setSupplierHotelCode(String supplierHotelCode);
	public String getSupplierRoomTypeCode();
	public void setSupplierRoomTypeCode(String supplierRoomTypeCode);
	public String getSupplierRatePlanCode();
	public void setSupplierRatePlanCode(String supplierRatePlanCode);
	
	public String getHotelCode();
	public void setHotelCode(String hotelCode);
	
	public String getRoomTypeCode();
	public void setRoomTypeCode(String roomTypeCode);
	
	public String getRatePlanCode();
	public void setRatePlanCode(String ratePlanCode);
	
	public LocalDate getCheckIn();
	public void setCheckIn(LocalDate checkIn);	
	
	public LocalDate getCheckOut();
	public void setCheckOut(LocalDate checkOut);
	
	/**
	 * Counts are Integer rather than int, so they may be null when unset.
	 */
	public Integer getRoomCount();
	public void setRoomCount(Integer roomCount);
	
	public Integer getAdultCount();
	public void setAdultCount(Integer adultCount);
	
	public Integer getChildCount();
	public void setChildCount(Integer childCount);
	
	public String getCustomerGivenName();
	public void setCustomerGivenName(String CustomerGivenName);
	
	public String getCustomerSurname();
	public void setCustomerSurname(String CustomerSurname);	
	
	/**
	 * Unlike the counts above, size and index are primitive int and can never be null.
	 */
	public int getSize();
	public void setSize(int size);
	
	public int getIndex();
	public void setIndex(int index);
	
	public void prepare();
	
	
	/**
	 * Single-key access and whole-object get and set for the plain property bag, usually addressed
	 * with the PROPERTY_KEY_ constants.
	 */
	public String getProperty(String key);
	public void setProperty(String key, String value);
	public Properties getProperties();
	public void setProperties(Properties props);
	
	/**
	 * The return bag is read and written the same way but is a separate Properties object from the
	 * plain one.
	 */
	public String getReturnProperty(String key);
	public void setReturnProperty(String key, String value);
	public Properties getReturnProperties();
	public void setReturnProperties(Properties props);
	
	public String getGuestGivenName();
	public void setGuestGivenName(String GuestGivenName);
	
	public String getGuestSurname();
	public void setGuestSurname(String guestSurname);
	
	/**
	 * 100.00
	 */
	public BigDecimal getTotalRateBeforeTax();
	/**
	 * BigDecimal equality depends on scale, so 100.00 and 100.0 are not equal under equals, only
	 * under compareTo.
	 */
	public void setTotalRateBeforeTax(BigDecimal totalRateBeforeTax);
	
	/**
	 * 
	 * 100.00
	 */
	public BigDecimal getTotalRateAfterTax();
	public void setTotalRateAfterTax(BigDecimal totalRate);
	
	public String getCurrencyCode();
	public void setCurrencyCode(String currencyCode);
	
	/**
	 * example:20.00,22.00
	 */
	public List<BigDecimal> getDailyRatesBeforeTax();	
	public void setDailyRatesBeforeTax(List<BigDecimal> dailyRatesBeforeTax);
	
	/**
	 * example:20.00,22.00
	 */	
	public List<BigDecimal> getDailyRatesAfterTax();	
	public void setDailyRatesAfterTax(List<BigDecimal> dailyRatesAfterTax);
	
	public String getCancelPolicy();
	public void setCancelPolicy(String cancelPolicy);
	
	public String getFeePolicy();
	public void setFeePolicy(String feePolicy);
	
	public BasePaymentCard getBasePaymentCard();
	public void setBasePaymentCard(BasePaymentCard basePaymentCard);
	
	
	public String getChannelCode();
	public void setChannelCode(String channelCode);
	
	public String getCancelConfirmationId();
	public void setCancelConfirmationId(String cancelConfirmationId);
	
	public String getIata();
	public void setIata(String iata);
	
	public List<String> getComments();
	public void setComments(List<String> comments);
	
	public String getHotelName();
	public void setHotelName(String hotelName);
	
	public String getOperationId();
	public void setOperationId(String operationlId);
	
}
