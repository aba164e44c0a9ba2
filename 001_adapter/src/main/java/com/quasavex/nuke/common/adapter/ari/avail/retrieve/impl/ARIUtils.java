/*
 * Static converters between two parallel ARI model packages: the dswitch one, called old here, and
 * the nuke one, called new. Availability updates are rebuilt level by level: a new list for each
 * room stay, a new occupancy rate for each room rate, and a new object for each rate carrying the
 * same three amounts. Criteria convert only from new to old, while rates, occupancy rates,
 * contracts and availability updates convert both ways, field by field. Every argument must be
 * non-null, as must each nested date span and occupancy rate; only room-rate lists and the
 * optional criteria collections may be null or empty.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.Rate;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.OccupancyRate;
import com.quasavex.nuke.ari.model.RoomRate;
import com.quasavex.nuke.ari.model.RoomStay;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ARIUtils
{

	/**
	 * Builds a new-model copy of an old availability update. The room-stay list must be non-null,
	 * but a stay whose room-rate list is null or empty still converts and gets an empty list.
	 */
	public static AvailabilityUpdate toNewAvailabilityUpdate(com.quasavex.dswitch.ari.model.AvailabilityUpdate update)
	{
		List<RoomStay> roomStays = Lists.newArrayList();
		for (com.quasavex.dswitch.ari.model.RoomStay eachStay : update.getRoomStays())
		{
			List<RoomRate> roomRates = Lists.newArrayList();
			if (CollectionUtils.isNotEmpty(eachStay.getRoomRates()))
			{
				for (com.quasavex.dswitch.ari.model.RoomRate eachRate : eachStay.getRoomRates())
				{
					RoomRate roomRate = new RoomRate();
					roomRate.setDays(eachRate.getDays());
					roomRate.setOccupancyRate(toNewOccupancyRate(eachRate));
					roomRates.add(roomRate);
				}
			}
			RoomStay roomStay = new RoomStay();
			// Room type and rate plan go in together through one category setter.
			roomStay.setCategory(eachStay.getRoomTypeCode(), eachStay.getRatePlanCode());
			// The date span is rebuilt in the new model type from its start and end; a null span
			// throws here.
			roomStay.setDateSpan(new DateSpan(eachStay.getDateSpan().getStart(), eachStay.getDateSpan().getEnd()));
			roomStay.setLengthOfStay(eachStay.getLengthOfStay());
			roomStay.setProperties(eachStay.getProperties());
			roomStay.setRoomCount(eachStay.getRoomCount());
			roomStay.setRoomRates(roomRates);
			roomStays.add(roomStay);
		}
		// Only the hotel code and room stays are carried over to the result.
		AvailabilityUpdate other = new AvailabilityUpdate();
		other.setHotelCode(update.getHotelCode());
		other.setRoomStays(roomStays);
		return other;
	}

	/**
	 * Mirror of toNewAvailabilityUpdate: it builds old-model objects from a new-model update under
	 * the same null rules.
	 */
	public static com.quasavex.dswitch.ari.model.AvailabilityUpdate toOldAvailabilityUpdate(AvailabilityUpdate update)
	{
		List<com.quasavex.dswitch.ari.model.RoomStay> roomStays = Lists.newArrayList();
		for (RoomStay eachStay : update.getRoomStays())
		{
			List<com.quasavex.dswitch.ari.model.RoomRate> roomRates = Lists.newArrayList();
			if (CollectionUtils.isNotEmpty(eachStay.getRoomRates()))
			{
				for (RoomRate eachRate : eachStay.getRoomRates())
				{
					com.quasavex.dswitch.ari.model.RoomRate roomRate = new com.quasavex.dswitch.ari.model.RoomRate();
					roomRate.setDays(eachRate.getDays());
					roomRate.setOccupancyRate(toOldOccupancyRate(eachRate));
					roomRates.add(roomRate);
				}
			}
			com.quasavex.dswitch.ari.model.RoomStay roomStay = new com.quasavex.dswitch.ari.model.RoomStay();
			roomStay.setCategory(eachStay.getRoomTypeCode(), eachStay.getRatePlanCode());
			roomStay.setDateSpan(new com.quasavex.dswitch.ari.model.DateSpan(eachStay.getDateSpan().getStart(), eachStay.getDateSpan()
					.getEnd()));
			roomStay.setLengthOfStay(eachStay.getLengthOfStay());
			roomStay.setProperties(eachStay.getProperties());
			roomStay.setRoomCount(eachStay.getRoomCount());
			roomStay.setRoomRates(roomRates);
			roomStays.add(roomStay);
		}
		com.quasavex.dswitch.ari.model.AvailabilityUpdate other = new com.quasavex.dswitch.ari.model.AvailabilityUpdate();
		other.setHotelCode(update.getHotelCode());
		other.setRoomStays(roomStays);
		return other;
	}

	/**
	 * Copies new-model criteria into the old model. The date span is required. The stay-length,
	 * rate plan and room type collections and the properties map are set only when non-empty, so
	 * empty input leaves the target's own defaults. Since and type are always copied.
	 */
	public static RetrieveChangeCriteria toOldCriteria(com.quasavex.nuke.ari.model.RetrieveChangeCriteria criteria)
	{
		RetrieveChangeCriteria other = new RetrieveChangeCriteria();
		other.setDateSpan(new com.quasavex.dswitch.ari.model.DateSpan(criteria.getDateSpan().getStart(), criteria.getDateSpan().getEnd()));
		other.setHotelCode(criteria.getHotelCode());
		if (CollectionUtils.isNotEmpty(criteria.getLosCandidates()))
		{
			// Sets.newHashSet drops duplicates and any order the source had.
			other.setLosCandidates(Sets.newHashSet(criteria.getLosCandidates()));
		}
		if (MapUtils.isNotEmpty(criteria.getProperties()))
		{
			other.setProperties(criteria.getProperties());
		}
		if (CollectionUtils.isNotEmpty(criteria.getRatePlanCodes()))
		{
			other.setRatePlanCodes(Sets.newHashSet(criteria.getRatePlanCodes()));
		}
		if (CollectionUtils.isNotEmpty(criteria.getRoomTypeCodes()))
		{
			other.setRoomTypeCodes(Sets.newHashSet(criteria.getRoomTypeCodes()));
		}
		other.setSince(criteria.getSince());
		other.setType(criteria.getType());
		return other;
	}

	/**
	 * Converts each rate in order. An empty list gives an empty list; a null list throws.
	 */
	public static List<com.quasavex.nuke.ari.model.Rate> toNewRates(List<Rate> rates)
	{
		List<com.quasavex.nuke.ari.model.Rate> others = Lists.newArrayList();
		for (Rate each : rates)
		{
			others.add(toNewRate(each));
		}
		return others;
	}

	public static List<Rate> toOldRates(List<com.quasavex.nuke.ari.model.Rate> rates)
	{
		List<Rate> others = Lists.newArrayList();
		for (com.quasavex.nuke.ari.model.Rate each : rates)
		{
			others.add(toOldRate(each));
		}
		return others;
	}

	/**
	 * Keeps the currency code and converts the rate list; the room rate's occupancy rate must be
	 * non-null.
	 */
	public static OccupancyRate toNewOccupancyRate(com.quasavex.dswitch.ari.model.RoomRate eachRate)
	{
		return new OccupancyRate(eachRate.getOccupancyRate().getCurrencyCode(), toNewRates(eachRate.getOccupancyRate().getRates()));
	}

	public static com.quasavex.dswitch.ari.model.OccupancyRate toOldOccupancyRate(RoomRate eachRate)
	{
		return new com.quasavex.dswitch.ari.model.OccupancyRate(eachRate.getOccupancyRate().getCurrencyCode(),
				toOldRates(eachRate.getOccupancyRate().getRates()));
	}

	/**
	 * Carries the amount before tax, amount after tax and guest count, in that constructor order.
	 */
	public static Rate toOldRate(com.quasavex.nuke.ari.model.Rate each)
	{
		return new Rate(each.getAmountBeforeTax(), each.getAmountAfterTax(), each.getGuestCount());
	}

	public static com.quasavex.nuke.ari.model.Rate toNewRate(Rate each)
	{
		return new com.quasavex.nuke.ari.model.Rate(each.getAmountBeforeTax(), each.getAmountAfterTax(), each.getGuestCount());
	}

	/**
	 * Contracts keep only the channel and supplier codes.
	 */
	public static Contract toOldContract(com.quasavex.nuke.ari.model.Contract contract)
	{
		return new Contract(contract.getChannelCode(), contract.getSupplierCode());
	}

	public static com.quasavex.nuke.ari.model.Contract toNewContract(Contract contract)
	{
		return new com.quasavex.nuke.ari.model.Contract(contract.getChannelCode(), contract.getSupplierCode());
	}

}
