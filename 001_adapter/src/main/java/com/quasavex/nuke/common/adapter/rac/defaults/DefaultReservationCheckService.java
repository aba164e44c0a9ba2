/*
 * Checks a reservation against live availability and prices it. check builds availability criteria
 * from the reservation and wraps each one in a task that queries the availability service under
 * the given contract. It runs the tasks through the inherited executeTasks. getHotelTotal merges
 * the returned room stays by room type, rate plan and guest count, rejects any requested stay they
 * cannot cover, and prices each stay either through a rate expression or by summing nightly rates.
 * getChannelTotal works out the amount the channel expects, and checkRate compares the two totals
 * within the offset tolerance. The result carries the hotel total and the room-stay properties
 * gathered from availability.
 */
package com.quasavex.nuke.common.adapter.rac.defaults;

import com.quasavex.dswitch.rac.AvailabilityService;
import com.quasavex.dswitch.rac.model.Availability;
import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomRate;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.InsufficientAvailabilityException;
import com.quasavex.nuke.common.adapter.model.fee.FeeRules;
import com.quasavex.nuke.common.adapter.model.fee.RateExpression;
import com.quasavex.nuke.common.adapter.model.fee.RoomPrice;
import com.quasavex.nuke.common.adapter.rac.AvailabilityCriteriaBuilder;
import com.quasavex.nuke.common.adapter.rac.ReservationCheckService;
import com.quasavex.nuke.common.adapter.rac.process.ConcurrentTaskExecutingTemplate;
import com.quasavex.nuke.common.adapter.rac.util.PropertiesUtils;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class DefaultReservationCheckService extends ConcurrentTaskExecutingTemplate implements ReservationCheckService {
	
	private static final Logger log = LoggerFactory.getLogger(DefaultReservationCheckService.class);
	
	/**
	 * Tolerance used by isDifferent: two amounts count as equal while their absolute difference is
	 * at most this value. It defaults to one and can be replaced through setOffset.
	 */
	private BigDecimal offset = BigDecimal.ONE;

	/**
	 * Both collaborators are set through the setters below and are used by check without null
	 * tests, so they must be set before check runs.
	 */
	protected AvailabilityService availabilityService;
	protected AvailabilityCriteriaBuilder availabilityCriteriaBuilder;	
	
	@Override
	public CheckResult check(final Reservation reservation, final Contract contract) {
		List<AvailabilityCriteria> criterias = availabilityCriteriaBuilder.build(reservation);
		
		List<Callable<Availability>> tasks = Lists.newArrayList();
		// Each task captures its own criteria and the shared contract, so one availability query
		// is made for each criteria the builder returns.
		for(final AvailabilityCriteria criteria : criterias) {
			tasks.add(new Callable<Availability>() {

				@Override
				public Availability call() throws Exception {
					return availabilityService.getAvailability(criteria, contract);
				}
				
			});
		}
		
		List<Availability> availabilities = this.executeTasks(tasks);
		
		// The hotel total is computed before the channel comparison, so insufficient availability
		// surfaces as InsufficientAvailabilityException ahead of any rate discrepancy.
		Rate hotelTotal = getHotelTotal(reservation, availabilities);
		Rate channelTotal = getChannelTotal(reservation);
		// A null channel total means the reservation gave no channel amounts and its room rates
		// did not yield both before- and after-tax sums. The comparison is then skipped and the
		// hotel total is returned unchecked.
		if (channelTotal != null) {
			this.checkRate(hotelTotal, channelTotal);
		}
		
		CheckResult result = new CheckResult();
		result.setRate(hotelTotal);
		result.setProperties(buildProperties(availabilities));
		return result;
	}
	
	
	protected Properties buildProperties(List<Availability> availabilities) {
		Properties properties = new Properties();
		for(Availability availability : availabilities){
			List<Hotel> hotels = availability.getHotels();
			if(CollectionUtils.isEmpty(hotels)){
				continue;
			}
			// Only the first hotel of each availability is read, and availabilities without hotels
			// or room stays add nothing.
			Hotel hotel = hotels.get(0);
			List<RoomStay> roomStays = hotel.getRoomStays();
			if(CollectionUtils.isEmpty(roomStays)){
				continue;
			}
			for(RoomStay roomStay : roomStays){
				// copyProperties returns the accumulated set, which is reassigned so that later
				// room stays build on earlier ones.
				properties = PropertiesUtils.copyProperties(properties, roomStay.getProperties(), "");
			}
		}
		
		return properties;
	}

	
	protected Rate getHotelTotal(Reservation reservation, List<Availability> availabilities) {
		RateExpression expression = null;
		// The optional "rate.expression" property switches pricing for every room stay of the
		// reservation. When it is blank, nightly rates from availability are summed instead.
		if(StringUtils.isNotBlank(reservation.getProperty("rate.expression"))) {
			expression = new RateExpression(reservation.getProperty("rate.expression"));
		}
		
		Rate hotelTotal = new Rate();
		Map<RoomStayKey, RoomStay> availRoomStays = mergeAvailabilities(availabilities);
		
		for(RoomStay roomStay : reservation.getHotel().getRoomStays()) {
			// The lookup uses the same room type, rate plan and guest count key that
			// mergeAvailabilities built, so a requested stay matches only if availability returned
			// that exact combination.
			RoomStay availRoomStay = availRoomStays.get(new RoomStayKey(roomStay.getRoomTypeCode(), roomStay.getRatePlanCode(), roomStay.getGuestCount()));
			// Fails when no availability matches or when fewer rooms are available than requested,
			// for example 3 requested against a merged count of 2. The exception reports 0
			// available when nothing matched.
			if(availRoomStay == null || roomStay.getRoomCount() > availRoomStay.getRoomCount()) {
				log.error("Insufficient availability by room type [{}], rate plan [{}] of hotel [{}] " +
						"on [{}] from [{}] to [{}] by reservation [{}]", roomStay.getRoomTypeCode(),
						roomStay.getRatePlanCode(), reservation.getHotel().getCode(), roomStay.getRoomCount(), 
						new LocalDate(roomStay.getDateSpan().getStartDate()), new LocalDate(roomStay.getDateSpan().getEndDate()), reservation.getReservationId());
				throw new InsufficientAvailabilityException(new LocalDate(roomStay.getDateSpan().getStartDate()), new LocalDate(roomStay.getDateSpan().getEndDate()), reservation.getHotel().getCode(), roomStay.getRoomTypeCode(), roomStay.getRatePlanCode(), 
						roomStay.getGuestCount().getAdultCount(), roomStay.getRoomCount(), availRoomStay == null ? 0 : availRoomStay.getRoomCount());
			}
			
			Rate singleHotelTotal = null;
			if(expression != null) {
				FeeRules feeRules = null;
				// A non-blank "fee" property on the requested room stay supplies fee rules to the
				// expression; otherwise null fee rules are passed.
				if(StringUtils.isNotBlank(roomStay.getProperty("fee"))) {
					feeRules = new FeeRules(roomStay.getProperty("fee"));
				}
				// Prices come from the availability's room stay, while adult count and room count
				// come from the requested stay.
				singleHotelTotal = caculateTotalWithExpression(expression, availRoomStay, feeRules, roomStay.getGuestCount().getAdultCount(), roomStay.getRoomCount());
			}else{
				singleHotelTotal = caculateTotalWithoutExpression(availRoomStay, roomStay.getRoomCount());
			}
			
			// The currency of the last priced stay is kept. Amounts are summed with mergeRate, so
			// a stay lacking one side leaves that running value unchanged.
			hotelTotal.setCurrencyCode(singleHotelTotal.getCurrencyCode());
			hotelTotal.setAmountBeforeTax(mergeRate(hotelTotal.getAmountBeforeTax(), singleHotelTotal.getAmountBeforeTax()));
			hotelTotal.setAmountAfterTax(mergeRate(hotelTotal.getAmountAfterTax(), singleHotelTotal.getAmountAfterTax()));
			
		}
		
		return hotelTotal;
	}
	
		
	protected Rate getChannelTotal(Reservation reservation) {
		String currency = reservation.getProperty("channel.total.currency");
		String beforeTaxText = reservation.getProperty("channel.total.before.tax");
		String afterTaxText = reservation.getProperty("channel.total.after.tax");
		
		// Falls back to the reservation's own room rates only when both channel amount properties
		// are blank. If either one is given, the properties are used as they are.
		if(!StringUtils.isNotBlank(beforeTaxText) && !StringUtils.isNotBlank(afterTaxText)) {
			Rate total = new Rate();
			List<RoomStay> roomStays = reservation.getHotel().getRoomStays();
			if(CollectionUtils.isNotEmpty(roomStays)) {
				for(RoomStay roomStay : roomStays) {
					// Room stays without room rates are skipped.
					if(CollectionUtils.isNotEmpty(roomStay.getRoomRates())) {
						Rate singleHotelTotal = caculateTotalWithoutExpression(roomStay, roomStay.getRoomCount());
						total.setCurrencyCode(singleHotelTotal.getCurrencyCode());
						total.setAmountBeforeTax(mergeRate(total.getAmountBeforeTax(), singleHotelTotal.getAmountBeforeTax()));
						total.setAmountAfterTax(mergeRate(total.getAmountAfterTax(), singleHotelTotal.getAmountAfterTax()));
					}
				}
			}
			// Returns null unless both a before-tax and an after-tax sum were found, which makes
			// check skip the comparison.
			return (total.getAmountBeforeTax() != null && total.getAmountAfterTax() != null) ? total : null;
		}else {
			Rate total = new Rate();
			// The currency comes from "channel.total.currency" and may be null. In that case it
			// matches only a hotel total whose currency is also null.
			total.setCurrencyCode(currency);
			if(StringUtils.isNotBlank(beforeTaxText)) {
				// new BigDecimal throws NumberFormatException for text that is not a decimal
				// number.
				total.setAmountBeforeTax(new BigDecimal(beforeTaxText));
			}
			if(StringUtils.isNotBlank(afterTaxText)) {
				total.setAmountAfterTax(new BigDecimal(afterTaxText));
			}
			return total;
		}
	}
	
	protected void checkRate(Rate hotelTotal, Rate channelTotal) {
		log.info("Hotel rate is [{}], channgel rate is [{}]", hotelTotal, channelTotal);
		// Defaults to different, so a currency mismatch, or supplied channel amounts that all
		// miss, ends in a DiscrepancyRate BusinessException.
		boolean isDifferent = true;
		if(!ObjectUtils.equals(hotelTotal.getCurrencyCode(), channelTotal.getCurrencyCode())) {
			isDifferent = true;
		}else {
			// the rates match as soon as either given channel amount matches
			if(channelTotal.getAmountAfterTax() != null && !isDifferent(channelTotal.getAmountAfterTax(), hotelTotal.getAmountAfterTax())) {
				isDifferent = false;
			}
			if(channelTotal.getAmountBeforeTax() != null && !isDifferent(channelTotal.getAmountBeforeTax(), hotelTotal.getAmountBeforeTax())) {
				isDifferent = false;
			}
		}
		
		if(isDifferent) {
			throw new BusinessException("DiscrepancyRate", "Hotel rate ["+ hotelTotal.toString() +"] is not equals with ["+ channelTotal.toString() +"]");
		}
	}
		
	/**
	 * Two nulls are equal and a single null differs. Otherwise, with the default offset of one,
	 * 100.00 against 100.80 matches (difference 0.80) while 100.00 against 101.50 does not (1.50 >
	 * 1). A difference of exactly the offset still matches.
	 */
	protected boolean isDifferent(BigDecimal price1, BigDecimal price2) {
		if(price1 == null && price2 == null) {
			return false;
		}else if(price1 == null || price2 == null) {
			return true;
		}
		return price1.subtract(price2).abs().compareTo(offset) > 0;
	}
		
	/**
	 * Room stays from all availabilities are combined per room type, rate plan and guest count,
	 * keeping for each key the stay with the largest room count. Counts 3 then 5 keep the 5, and
	 * equal counts keep the first seen. A stored null count is replaced by whichever stay arrives
	 * next for that key.
	 */
	protected Map<RoomStayKey, RoomStay> mergeAvailabilities(List<Availability> availabilities) {
		Map<RoomStayKey, RoomStay> mergedRoomStays = Maps.newHashMap();
		for(Availability availability : availabilities) {
			if(CollectionUtils.isEmpty(availability.getHotels())) continue;
			// Iterators.getOnlyElement throws IllegalArgumentException if an availability lists
			// more than one hotel.
			Hotel hotel = Iterators.getOnlyElement(availability.getHotels().iterator());
			List<RoomStay> roomStays = hotel.getRoomStays();
			if(CollectionUtils.isEmpty(roomStays)) continue;
			for(RoomStay roomStay : roomStays) {
				RoomStayKey key = new RoomStayKey(roomStay.getRoomTypeCode(), roomStay.getRatePlanCode(), roomStay.getGuestCount());
				if(!mergedRoomStays.containsKey(key)) {
					mergedRoomStays.put(key, roomStay);
				}else {
					RoomStay existingRoomStay = mergedRoomStays.get(key);
					if(existingRoomStay.getRoomCount() == null || (roomStay.getRoomCount() != null && existingRoomStay.getRoomCount() < roomStay.getRoomCount())) {
						mergedRoomStays.put(key, roomStay);
					}
				}
			}
		}
		return mergedRoomStays;
	}
	
	/**
	 * Adds rate times room count once per night, from the span's start date up to but excluding
	 * its end date. For example, a before-tax rate of 100 over a span ending two days after it
	 * starts, for 2 rooms, gives 100 × 2 × 2 = 400. Each side stays null if no rate supplies it,
	 * and the currency is that of the last room rate.
	 */
	protected Rate caculateTotalWithoutExpression(RoomStay roomStay, int roomCount) {
		Rate total = new Rate();
		for(RoomRate roomRate : roomStay.getRoomRates()) {
			total.setCurrencyCode(roomRate.getRate().getCurrencyCode());
			for(LocalDate date = new LocalDate(roomRate.getDateSpan().getStartDate()); date.compareTo(new LocalDate(roomRate.getDateSpan().getEndDate())) < 0; date = date.plusDays(1)) {
				if(roomRate.getRate().getAmountBeforeTax() != null) {
					BigDecimal amountBeforeTax = roomRate.getRate().getAmountBeforeTax().multiply(new BigDecimal(roomCount));
					if(total.getAmountBeforeTax() == null) {
						total.setAmountBeforeTax(amountBeforeTax);
					}else {
						total.setAmountBeforeTax(total.getAmountBeforeTax().add(amountBeforeTax));
					}
				}
				if(roomRate.getRate().getAmountAfterTax() != null) {
					BigDecimal amountAfterTax = roomRate.getRate().getAmountAfterTax().multiply(new BigDecimal(roomCount));
					if(total.getAmountAfterTax() == null) {
						total.setAmountAfterTax(amountAfterTax);
					}else {
						total.setAmountAfterTax(total.getAmountAfterTax().add(amountAfterTax));
					}
				}
			}
		}
		return total;
	}
	
	/**
	 * Collects one daily price per night across all room rates, taken from the before- or
	 * after-tax side named by the expression's base rate type, and passes them with occupancy and
	 * room count to the expression. Only that side of the result is set, so the other stays null.
	 * Absent amounts enter the list as null entries.
	 */
	protected Rate caculateTotalWithExpression(RateExpression expression, RoomStay roomStay, FeeRules feeRules, int adultCount, int roomCount) {
		Rate total = new Rate();
		List<BigDecimal> dailyPrices = Lists.newArrayList();
		for(RoomRate roomRate : roomStay.getRoomRates()) {
			total.setCurrencyCode(roomRate.getRate().getCurrencyCode());
			for(LocalDate date = new LocalDate(roomRate.getDateSpan().getStartDate()); date.compareTo(new LocalDate(roomRate.getDateSpan().getEndDate())) < 0; date = date.plusDays(1)) {
				if("AmountBeforeTax".equals(expression.getBaseRateTye())) {
					dailyPrices.add(roomRate.getRate().getAmountBeforeTax());
				}else {
					dailyPrices.add(roomRate.getRate().getAmountAfterTax());
				}
			}
		}
		
		RoomPrice roomPrice = new RoomPrice();
		roomPrice.setOccupancy(adultCount);
		roomPrice.setRooms(roomCount);
		roomPrice.setDailyPrices(dailyPrices);
		BigDecimal calculateTotal = expression.calculateTotal(roomPrice, feeRules);
		
		if("AmountBeforeTax".equals(expression.getBaseRateTye())) {
			total.setAmountBeforeTax(calculateTotal);
		}else {
			total.setAmountAfterTax(calculateTotal);
		}
		
		return total;
	}
	
	/**
	 * Null counts as absent: null and 5 gives 5, 5 and null gives 5, and two nulls give null, so a
	 * sum stays null until some value arrives.
	 */
	public static BigDecimal mergeRate(BigDecimal rate1, BigDecimal rate2) {
		if(rate1 == null) {
			return rate2;
		}else if(rate2 != null) {
			return rate1.add(rate2);
		}else {
			return rate1;
		}
	}
	
	public void setOffset(BigDecimal offset) {
		this.offset = offset;
	}
	
	@Required
	public void setAvailabilityCriteriaBuilder(AvailabilityCriteriaBuilder availabilityCriteriaBuilder) {
		this.availabilityCriteriaBuilder = availabilityCriteriaBuilder;
	}
	
	@Required
	public void setAvailabilityService(AvailabilityService availabilityService) {
		this.availabilityService = availabilityService;
	}



	/**
	 * Map key for room stays. Equality and hash cover room type code, rate plan code and guest
	 * count with null-safe checks, so matching also depends on GuestCount's own equals and
	 * hashCode.
	 */
	protected static final class RoomStayKey {
		
		private final String roomTypeCode;
		
		private final String ratePlanCode;
		
		private final GuestCount guestCount;

		private RoomStayKey(String roomTypeCode, String ratePlanCode, GuestCount guestCount) {
			this.roomTypeCode = roomTypeCode;
			this.ratePlanCode = ratePlanCode;
			this.guestCount = guestCount;
		}

		public String getRoomTypeCode() {
			return roomTypeCode;
		}

		public String getRatePlanCode() {
			return ratePlanCode;
		}

		public GuestCount getGuestCount() {
			return guestCount;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((guestCount == null) ? 0 : guestCount.hashCode());
			result = prime * result
					+ ((ratePlanCode == null) ? 0 : ratePlanCode.hashCode());
			result = prime * result
					+ ((roomTypeCode == null) ? 0 : roomTypeCode.hashCode());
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
			RoomStayKey other = (RoomStayKey) obj;
			if (guestCount == null) {
				if (other.guestCount != null)
					return false;
			} else if (!guestCount.equals(other.guestCount))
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
			return true;
		}
		
	}

}
