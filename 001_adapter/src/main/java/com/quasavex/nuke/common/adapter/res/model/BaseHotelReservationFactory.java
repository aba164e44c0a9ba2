/*
 * Builds BaseHotelReservation objects wired with two split ID generators. Both generators are
 * injected through setters before use.
 */
package com.quasavex.nuke.common.adapter.res.model;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationFactory;
import com.quasavex.nuke.common.adapter.res.generator.SplitIdGenerator;

public class BaseHotelReservationFactory implements HotelReservationFactory {
	private SplitIdGenerator derbySplitIdGenerator;
	private SplitIdGenerator channelSplitIdGenerator;

	@Override
	public HotelReservation createHotelReservation() {
		// Each call returns a new reservation, but every reservation from one factory shares the
		// same two generator instances; a generator left unset is passed on as null.
		BaseHotelReservation hotelReservation = new BaseHotelReservation();
		hotelReservation.setChannelSplitIdGenerator(channelSplitIdGenerator);
		hotelReservation.setDerbySplitIdGenerator(derbySplitIdGenerator);
		return hotelReservation;
	}

	public void setDerbySplitIdGenerator(SplitIdGenerator derbySplitIdGenerator) {
		this.derbySplitIdGenerator = derbySplitIdGenerator;
	}

	public void setChannelSplitIdGenerator(SplitIdGenerator channelSplitIdGenerator) {
		this.channelSplitIdGenerator = channelSplitIdGenerator;
	}

}
