/*
 * Builds one-line change records for a hotel's daily room-category data and writes them to a
 * per-hotel logger. Each field-specific factory passes an old value, a new value, a change type
 * and a field prefix to log(...). log(...) copies hotel code, date, room type and rate plan from a
 * DailyRoomCategory and sets a message such as "RoomCount changed from [3] to [2]". writeLog then
 * prints each record's toString through the logger named "hotel.DailyLog." plus the hotel code. It
 * skips formatting entirely when that logger has info disabled.
 */
package com.quasavex.nuke.common.adapter.storage3v2;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.FeePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.OccupancyPattern;
import com.quasavex.nuke.common.adapter.storage3v2.model.OccupancyRate;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DailyLog {
    /**
     * Field prefixes that log(...) prepends to MESSAGE_PATTERN, so the field name comes first in
     * every change message.
     */
    public static final String EXTRA_ADULT_AMOUNT = "ExtraAdultAmount";
    public static final String EXTRA_CHILD_AMOUNT = "ExtraChildAmount";
    public static final String ROOM_COUNT = "RoomCount";
    public static final String CLOSE = "Close";
    public static final String CLOSE_TO_ARRIVAL = "CloseToArrival";
    public static final String CLOSE_TO_DEPARTURE = "CloseToDeparture";
    public static final String MAX_STAY_THROUGH = "MaxStayThrough";
    public static final String MAX_STAY_ARRIVAL = "MaxStayArrival";
    public static final String MAX_ADVANCE_DAY = "MaxAdvanceDay";
    public static final String MIN_STAY_THROUGH = "MinStayThrough";
    public static final String MIN_STAY_ARRIVAL = "MinStayArrival";
    public static final String MIN_ADVANCE_DAY = "MinAdvanceDay";
    public static final String ADVANCE_DAY = "AdvanceDay";
    public static final String FEE = "Fee";
    public static final String CANCEL_POLICY = "CancelPolicy";
    public static final String CURRENCY_CODE = "CurrencyCode";
    public static final String MEAL_PLAN_CODE = "MealPlanCode";
    public static final String OCCUPANCY = "Occupancy";
    public static final String OCCUPANCY_RATE = "OccupancyRate";
    
    /**
     * Placeholder printed by toString for an absent hotel, room type, rate plan, date, length of
     * stay or guest count.
     */
    public static final String EMPTY = "-";
    
    /**
     * Eight slots filled by toString in order: hotel, room type, rate plan, date, nights, guest
     * count, type, message.
     */
    public static final String LOG_PATTERN = "{0} | {1} | {2} | {3} | {4} | {5} | {6} | {7}";
    /**
     * Starts with a space so it reads correctly right after a prefix such as "Close".
     */
    public static final String MESSAGE_PATTERN = " changed from [{0}] to [{1}]";
    /**
     * Example: 2 adults, 1 child, amounts 100 and 110 give "2A1C:100~110".
     */
    public static final String OCCUPANCY_RATE_PATTERN = "{0}A{1}C:{2}~{3}";
    /**
     * Example: min 0 and max 30 give "[0,30]".
     */
    public static final String ADVANCE_DAY_PATTERN = "[{0},{1}]";
    /**
     * Used as the whole message, with no prefix or old/new pair; note the trailing space.
     */
    public static final String ADVANCE_DAY_REFRESH_PATTERN = "Inventory Changed By Refresh AdvanceDay[{0},{1}] ";
	
	/**
	 * Values stored in the type field; factories choose one per field group.
	 */
	public static final String RATE_CHANGE_TYPE = "RateChange";
	public static final String RESTRICTION_CHANGE_TYPE = "RestrictionChange";
	public static final String INVENTORY_CHANGE_TYPE = "InventoryChange";

	private String hotelCode;
	private String roomTypeCode;
	private String ratePlanCode;
	private LocalDate date;
	/**
	 * los, adultCount and childCount are set by neither constructor nor any factory here, only
	 * through their setters; toString prints them when present.
	 */
	private Integer los;
	private Integer adultCount;
	private Integer childCount;
	private String type;
	private String message;
	
	/**
	 * Leaves every field null; toString then prints "-" for the first six slots and "null" for
	 * type and message.
	 */
	public DailyLog() {
	}
	
	/**
	 * Reads three properties from dailyRoomCategory, so a null argument throws
	 * NullPointerException; type and message stay null until set.
	 */
	public DailyLog(String hotelCode, DailyRoomCategory dailyRoomCategory) {
		this.hotelCode = hotelCode;
		this.date = dailyRoomCategory.getDate();
		this.roomTypeCode = dailyRoomCategory.getRoomTypeCode();
		this.ratePlanCode = dailyRoomCategory.getRatePlanCode();
	}

	public String getHotelCode() {
		return hotelCode;
	}

	public void setHotelCode(String hotelCode) {
		this.hotelCode = hotelCode;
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

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public Integer getLos() {
		return los;
	}

	public void setLos(Integer los) {
		this.los = los;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Mixes all nine fields with multiplier 31, a null adding 0, so objects equal under equals get
	 * equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((adultCount == null) ? 0 : adultCount.hashCode());
		result = prime * result + ((childCount == null) ? 0 : childCount.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((hotelCode == null) ? 0 : hotelCode.hashCode());
		result = prime * result + ((los == null) ? 0 : los.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((ratePlanCode == null) ? 0 : ratePlanCode.hashCode());
		result = prime * result + ((roomTypeCode == null) ? 0 : roomTypeCode.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DailyLog other = (DailyLog) obj;
		if (adultCount == null) {
			if (other.adultCount != null)
				return false;
		} else if (!adultCount.equals(other.adultCount))
			return false;
		if (childCount == null) {
			if (other.childCount != null)
				return false;
		} else if (!childCount.equals(other.childCount))
			return false;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (hotelCode == null) {
			if (other.hotelCode != null)
				return false;
		} else if (!hotelCode.equals(other.hotelCode))
			return false;
		if (los == null) {
			if (other.los != null)
				return false;
		} else if (!los.equals(other.los))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (ratePlanCode == null) {
			if (other.ratePlanCode != null)
				return false;
		} else if (!ratePlanCode.equals(other.ratePlanCode))
			return false;
		if (roomTypeCode == null) {
			if (other.roomTypeCode != null)
				return false;
		} else if (!roomTypeCode.equals(other.roomTypeCode))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Only one count is shown. Adults win when set, so 2 adults and 1 child print "2A".
		// Children show alone, as "1C", only when adultCount is null.
		String guestCountString = EMPTY;
		if(adultCount != null) {
			guestCountString = adultCount.toString()+"A";
		}else if(childCount != null) {
			guestCountString = childCount.toString()+"C";
		}
		String losString = EMPTY;
		// Example: los 3 prints "3N".
		if(los != null) {
			losString = los.toString()+"N";
		}
		// type and message are not passed through emptyIfNull, so a null there prints as "null"
		// rather than "-".
		return MessageFormat.format(LOG_PATTERN, emptyIfNull(hotelCode), emptyIfNull(roomTypeCode), emptyIfNull(ratePlanCode), emptyIfNull(date), losString, guestCountString, type, message);
	}
	
	/**
	 * Same "-" literal as EMPTY; any non-null object is shown through its toString.
	 */
	public static String emptyIfNull(Object object) {
		return object == null ? "-" : object.toString();
	}
	
	/**
	 * Example: message(5, 3) gives " changed from [5] to [3]". MessageFormat formats Number
	 * arguments with the default locale's number format. That adds grouping (1500 as "1,500" in an
	 * English locale) and rounds fractions to three digits, so BigDecimal 12.3456 shows as
	 * "12.346".
	 */
	public static String message(Object oldValue, Object newValue) {
		return MessageFormat.format(MESSAGE_PATTERN, oldValue, newValue);
	}
	
	//Rate
	public static DailyLog logExtraAdultAmount(String hotelCode, DailyRoomCategory dailyRoomCategory, BigDecimal oldExtraAdultAmount, BigDecimal newExtraAdultAmount) {
		// Rate-group factories: each logs under RATE_CHANGE_TYPE with its own prefix; the message
		// is built by log(...).
		return log(hotelCode, dailyRoomCategory, oldExtraAdultAmount, newExtraAdultAmount, RATE_CHANGE_TYPE, EXTRA_ADULT_AMOUNT);
	}
	public static DailyLog logExtraChildAmount(String hotelCode, DailyRoomCategory dailyRoomCategory, BigDecimal oldExtraChildAmount, BigDecimal newExtraChildAmount) {
		return log(hotelCode, dailyRoomCategory, oldExtraChildAmount, newExtraChildAmount, RATE_CHANGE_TYPE, EXTRA_CHILD_AMOUNT);
	}
	public static DailyLog logOccupancyRate(String hotelCode, DailyRoomCategory dailyRoomCategory, OccupancyRate oldOccupancyRate, OccupancyRate newOccupancyRate) {
		// Both rates are flattened to strings first; a null rate stays null and appears as
		// "[null]" in the message.
		return log(hotelCode, dailyRoomCategory, toRateString(oldOccupancyRate), toRateString(newOccupancyRate), RATE_CHANGE_TYPE, OCCUPANCY_RATE);
	}
	//Restriction
	public static DailyLog logClose(String hotelCode, DailyRoomCategory dailyRoomCategory, Boolean oldClose, Boolean newClose) {
		// Restriction-group factories all log under RESTRICTION_CHANGE_TYPE and differ only in
		// prefix.
		return log(hotelCode, dailyRoomCategory, oldClose, newClose, RESTRICTION_CHANGE_TYPE, CLOSE);
	}
	public static DailyLog logCloseToArrival(String hotelCode, DailyRoomCategory dailyRoomCategory, Boolean oldCloseToArrival, Boolean newCloseToArrival) {
		return log(hotelCode, dailyRoomCategory, oldCloseToArrival, newCloseToArrival, RESTRICTION_CHANGE_TYPE, CLOSE_TO_ARRIVAL);
	}
	public static DailyLog logCloseToDeparture(String hotelCode, DailyRoomCategory dailyRoomCategory, Boolean oldCloseToDeparture, Boolean newCloseToDeparture) {
		return log(hotelCode, dailyRoomCategory, oldCloseToDeparture, newCloseToDeparture, RESTRICTION_CHANGE_TYPE, CLOSE_TO_DEPARTURE);
	}
	public static DailyLog logMaxStayThrough(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldMaxStayThrough, Integer newMaxStayThrough) {
		return log(hotelCode, dailyRoomCategory, oldMaxStayThrough, newMaxStayThrough, RESTRICTION_CHANGE_TYPE, MAX_STAY_THROUGH);
	}
	public static DailyLog logMaxStayArrival(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldMaxStayArrival, Integer newMaxStayArrival) {
		return log(hotelCode, dailyRoomCategory, oldMaxStayArrival, newMaxStayArrival, RESTRICTION_CHANGE_TYPE, MAX_STAY_ARRIVAL);
	}
	public static DailyLog logMaxAdvanceDay(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldMaxAdvanceDay, Integer newMaxAdvanceDay) {
		return log(hotelCode, dailyRoomCategory, oldMaxAdvanceDay, newMaxAdvanceDay, RESTRICTION_CHANGE_TYPE, MAX_ADVANCE_DAY);
	}
	public static DailyLog logMinStayThrough(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldMinStayThrough, Integer newMinStayThrough) {
		return log(hotelCode, dailyRoomCategory, oldMinStayThrough, newMinStayThrough, RESTRICTION_CHANGE_TYPE, MIN_STAY_THROUGH);
	}
	public static DailyLog logMinStayArrival(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldMinStayArrival, Integer newMinStayArrival) {
		return log(hotelCode, dailyRoomCategory, oldMinStayArrival, newMinStayArrival, RESTRICTION_CHANGE_TYPE, MIN_STAY_ARRIVAL);
	}
	public static DailyLog logMinAdvanceDay(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldMinAdvanceDay, Integer newMinAdvanceDay) {
		return log(hotelCode, dailyRoomCategory, oldMinAdvanceDay, newMinAdvanceDay, RESTRICTION_CHANGE_TYPE, MIN_ADVANCE_DAY);
	}
	//Inventory
	public static DailyLog logInventory(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldRoomCount, Integer newRoomCount) {
		// Room count changes log under INVENTORY_CHANGE_TYPE.
		return log(hotelCode, dailyRoomCategory, oldRoomCount, newRoomCount, INVENTORY_CHANGE_TYPE, ROOM_COUNT);
	}
	public static DailyLog logInventoryChangeByAdvanceDay(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer oldMinAdvanceDay, Integer oldMaxAdvanceDay, Integer newMinAdvanceDay, Integer newMaxAdvanceDay) {
		// Each min/max pair is formatted before log(...) wraps it again, giving double brackets.
		// For example, old 0,30 and new 1,30 produce "AdvanceDay changed from [[0,30]] to
		// [[1,30]]".
		return log(hotelCode, dailyRoomCategory, MessageFormat.format(ADVANCE_DAY_PATTERN, oldMinAdvanceDay, oldMaxAdvanceDay), MessageFormat.format(ADVANCE_DAY_PATTERN, newMinAdvanceDay, newMaxAdvanceDay), INVENTORY_CHANGE_TYPE, ADVANCE_DAY);
	}
	public static DailyLog logInventoryChangeByAdvanceDayRefresh(String hotelCode, DailyRoomCategory dailyRoomCategory, Integer minAdvanceDay, Integer maxAdvanceDay) {
		// Goes through the four-argument overload, so the refresh text is the whole message with
		// no prefix or old/new comparison.
		return log(hotelCode, dailyRoomCategory, MessageFormat.format(ADVANCE_DAY_REFRESH_PATTERN, minAdvanceDay, maxAdvanceDay), INVENTORY_CHANGE_TYPE);
	}
	//Other
	public static DailyLog logFees(String hotelCode, DailyRoomCategory dailyRoomCategory, FeePattern oldFeePattern, FeePattern newFeePattern) {
		// Fee, cancel policy, currency, meal plan and occupancy changes also use RATE_CHANGE_TYPE.
		// Object values such as FeePattern appear through their own toString.
		return log(hotelCode, dailyRoomCategory, oldFeePattern, newFeePattern, RATE_CHANGE_TYPE, FEE);
	}
	public static DailyLog logCancelPolicy(String hotelCode, DailyRoomCategory dailyRoomCategory, String oldCancelPolicyCode, String newCancelPolicyCode) {
		return log(hotelCode, dailyRoomCategory, oldCancelPolicyCode, newCancelPolicyCode, RATE_CHANGE_TYPE, CANCEL_POLICY);
	}
	public static DailyLog logCurrencyCode(String hotelCode, DailyRoomCategory dailyRoomCategory, String oldCurrencyCode, String newCurrencyCode) {
		return log(hotelCode, dailyRoomCategory, oldCurrencyCode, newCurrencyCode, RATE_CHANGE_TYPE, CURRENCY_CODE);
	}
	public static DailyLog logMealPlanCode(String hotelCode, DailyRoomCategory dailyRoomCategory, String oldMealPlanCode, String newMealPlanCode) {
		return log(hotelCode, dailyRoomCategory, oldMealPlanCode, newMealPlanCode, RATE_CHANGE_TYPE, MEAL_PLAN_CODE);
	}
	public static DailyLog logOccupancy(String hotelCode, DailyRoomCategory dailyRoomCategory, OccupancyPattern oldOccupancyPattern, OccupancyPattern newOccupancyPattern) {
		return log(hotelCode, dailyRoomCategory, oldOccupancyPattern, newOccupancyPattern, RATE_CHANGE_TYPE, OCCUPANCY);
	}
	
	/**
	 * Returns null rather than a string for a missing rate, letting the message show "null" in its
	 * bracket.
	 */
	private static String toRateString(OccupancyRate occupancyRate) {
		if(occupancyRate == null) {
			return null;
		}
		return MessageFormat.format(OCCUPANCY_RATE_PATTERN, occupancyRate.getAdultCount(), occupancyRate.getChildCount(), occupancyRate.getAmountBeforeTax(), occupancyRate.getAmountAfterTax());
	}
	
	/**
	 * Central builder used by every field factory. The record takes identity fields from
	 * dailyRoomCategory, and the message is the prefix, if any, followed by the old/new text.
	 */
	public static DailyLog log(String hotelCode, DailyRoomCategory dailyRoomCategory, Object oldValue, Object newValue, String type, String messagePrefix) {
		DailyLog availLog = new DailyLog(hotelCode, dailyRoomCategory);
		availLog.setType(type);
		// A null prefix comes from the five-argument overload; the message then starts with the
		// leading space of MESSAGE_PATTERN.
		if(messagePrefix == null) {
			availLog.setMessage(message(oldValue, newValue));
		}else {
			availLog.setMessage(messagePrefix + message(oldValue, newValue));
		}
		return availLog;
	}
	
	/**
	 * For callers that already hold finished message text; no old/new formatting is applied.
	 */
	public static DailyLog log(String hotelCode, DailyRoomCategory dailyRoomCategory, String message, String type) {
		DailyLog availLog = new DailyLog(hotelCode, dailyRoomCategory);
		availLog.setType(type);
		availLog.setMessage(message);
		return availLog;
	}
	
	/**
	 * Same as the six-argument form with no prefix.
	 */
	public static DailyLog log(String hotelCode, DailyRoomCategory dailyRoomCategory, Object oldValue, Object newValue, String type) {
		return log(hotelCode, dailyRoomCategory, oldValue, newValue, type, null);
	}
	
	/**
	 * The info check runs once before the loop, so with info disabled availLogs is never read and
	 * no toString is built. When enabled, each record becomes one info line in list order, and a
	 * null list throws.
	 */
	public static void writeLog(String hotelCode, List<DailyLog> availLogs) {
		if(isInfoEnabled(hotelCode)) {
			Logger changeLog = getDailyChangeLog(hotelCode);
			for (DailyLog availLog : availLogs) {
				changeLog.info(availLog.toString());
			}
		}
	}
	
	
	/**
	 * One logger per hotel code, so logging configuration can set the level of each hotel's change
	 * log by name.
	 */
	public static Logger getDailyChangeLog(String hotelCode) {
		return LoggerFactory.getLogger("hotel.DailyLog."+hotelCode);
	}
	
	/**
	 * Looks the logger up on each call; writeLog then looks it up again to write.
	 */
	public static boolean isInfoEnabled(String hotelCode) {
		return getDailyChangeLog(hotelCode).isInfoEnabled();
	}
}
