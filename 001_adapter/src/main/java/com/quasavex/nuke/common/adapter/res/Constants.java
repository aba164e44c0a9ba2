/*
 * Shared string constants for the reservation adapter: reservation status values, processing
 * outcomes, reservation types, and the keys under which values sit in a reservation's property
 * bags. The two sets at the end gather selected keys so a caller can test membership with one
 * contains call instead of comparing against each constant. Other code stores and reads properties
 * by these exact strings, so changing a value here changes the key under which earlier data is
 * found.
 */
package com.quasavex.nuke.common.adapter.res;

import com.google.common.collect.Sets;

import java.util.Set;

public interface Constants {

	/**
	 * Reservation status values are plain strings compared by value, so spelling and case must
	 * match wherever a status is set or checked.
	 */
	public static final String Confirmed = "Confirmed";
	public static final String Modified = "Modified";
	public static final String Cancelled = "Cancelled";
	
	/**
	 * Outcome of processing a reservation, kept apart from the reservation status above.
	 */
	public static final String PROCESS_STATUS_SUCCESS = "Success";
	public static final String PROCESS_STATUS_FAILED = "Failed";
	public static final String PROCESS_STATUS_NON_PROCESSED = "NonProcessed";
	
	public static final String TYPE_RAC = "RAC";
	public static final String TYPE_RAD = "RAD";
	
	/**
	 * Keys for the origin status and for an error code and message.
	 */
	public static final String PROPERTY_KEY_ORIGIN_RES_STATUS = "origin.res.status";
	public static final String PROPERTY_KEY_ERROR_CODE = "error.code";
	public static final String PROPERTY_KEY_ERROR_MESSAGE = "error.message";
	
	//for reservation properties
	public static final String PROPERTY_KEY_SUPPLIER_CODE = "supplier.code";
	public static final String PROPERTY_KEY_CHANNEL_CODE = "channel.code";
	public static final String PROPERTY_KEY_TOTAL_CURRENCY = "total.currency";
	public static final String PROPERTY_KEY_TOTAL_AMOUNT_BEFORE_TAX = "total.amount.before.tax";
	public static final String PROPERTY_KEY_TOTAL_AMOUNT_AFTER_TAX = "total.amount.after.tax";
	public static final String PROPERTY_KEY_CONFIRM_TOTAL_CURRENCY = "confirm.total.currency";
	public static final String PROPERTY_KEY_CONFIRM_TOTAL_AMOUNT_BEFORE_TAX = "confirm.total.amount.before.tax";
	public static final String PROPERTY_KEY_CONFIRM_TOTAL_AMOUNT_AFTER_TAX = "confirm.total.amount.after.tax";
	public static final String PROPERTY_KEY_SPLIT = "split";
	/**
	 * Unlike most keys here, these two values are camel case with no dots, so the stored key
	 * cannot be read off the constant name.
	 */
	public static final String PROPERTY_KEY_ROOMSTAY_ROOM_TYPE_NAME = "roomTypeName";
	public static final String PROPERTY_KEY_ROOMSTAY_RATE_PLAN_NAME = "ratePlanName";
	public static final String PROPERTY_KEY_HOTEL_NAME = "hotel.name";
	public static final String PROPERTY_KEY_HOTEL_DESCRIPTION = "hotel.description";
	public static final String PROPERTY_KEY_LANGUAGE_CODE = "language.code";
	public static final String PROPERTY_KEY_COMMENT = "comment";
	public static final String PROPERTY_KEY_GUARANTEE = "guarantee";
	public static final String PROPERTY_KEY_CUSTOMER = "customer";
	public static final String PROPERTY_KEY_GUESTS = "guests";
	public static final String PROPERTY_KEY_GUEST_GIVEN_NAME = "guest.givenname";
	public static final String PROPERTY_KEY_GUEST_SURNAME = "guest.surname";
	public static final String PROPERTY_KEY_GUEST_EMAIL = "guest.email";
	public static final String PROPERTY_KEY_GUEST_TELEPHONE = "guest.telephone";
	public static final String PROPERTY_KEY_IATA = "iata";
	@Deprecated
	public static final String PROPERTY_KEY_CANCEL_NUMBER = "cancel.number";
	public static final String PROPERTY_KEY_SERVICE_AMOUNT = "service.amount";
	public static final String PROPERTY_KEY_TAX_AMOUNT = "tax.amount";
	public static final String PROPERTY_KEY_CANCEL_CONFIRMATION_ID = "cancel.confirmation.id";
	public static final String PROPERTY_KEY_CANCEL_POLICY = "cancel.policy";
	/**
	 * The stored key is just "fee", not a dotted name like its neighbours; use the constant rather
	 * than typing the string.
	 */
	public static final String PROPERTY_KEY_FEE_POLICY = "fee";
	public static final String PROPERTY_KEY_RESERVATION_TYPE = "reservation.type";
	public static final String PROPERTY_KEY_GUARANTEE_DESCRIPTION = "guarantee.description";
	public static final String PROPERTY_KEY_OPERATION_ID = "operation.id";
	
	/**
	 * The four guest name and contact keys, gathered for a single contains check; Sets.newHashSet
	 * builds a mutable set and only the field reference is final.
	 */
	public static final Set<String> ROOMSTAY_PROPERTY_FILTER_KEYS = Sets.newHashSet(
			PROPERTY_KEY_GUEST_GIVEN_NAME,
			PROPERTY_KEY_GUEST_SURNAME,
			PROPERTY_KEY_GUEST_EMAIL,
			PROPERTY_KEY_GUEST_TELEPHONE);
	/**
	 * Eleven reservation-level keys grouped the same way, including the room type and rate plan
	 * name keys.
	 */
	public static final Set<String> RESERVATION_PROPERTY_FILTER_KEYS = Sets.newHashSet(
			PROPERTY_KEY_SUPPLIER_CODE,
			PROPERTY_KEY_CHANNEL_CODE,
			PROPERTY_KEY_ROOMSTAY_ROOM_TYPE_NAME,
			PROPERTY_KEY_ROOMSTAY_RATE_PLAN_NAME,
			PROPERTY_KEY_LANGUAGE_CODE,
			PROPERTY_KEY_HOTEL_NAME,
			PROPERTY_KEY_HOTEL_DESCRIPTION,
			PROPERTY_KEY_COMMENT,
			PROPERTY_KEY_GUARANTEE,
			PROPERTY_KEY_CUSTOMER,
			PROPERTY_KEY_GUESTS);	
	
	
}
