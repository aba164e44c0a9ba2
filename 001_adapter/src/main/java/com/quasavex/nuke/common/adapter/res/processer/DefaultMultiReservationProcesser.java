/*
 * Processes reservations one after another on the calling thread. Because nothing is caught here,
 * the batch stops at the first reservation whose processing throws.
 */
package com.quasavex.nuke.common.adapter.res.processer;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.MultiReservationProcesser;
import com.quasavex.nuke.common.adapter.res.SingleReservationProcesser;
import com.quasavex.nuke.common.adapter.res.template.repository.remote.ReservationCache;

import java.util.List;

public class DefaultMultiReservationProcesser implements MultiReservationProcesser {
	private SingleReservationProcesser singleReservationProcesser;

	public DefaultMultiReservationProcesser(SingleReservationProcesser singleReservationProcesser) {
		this.singleReservationProcesser = singleReservationProcesser;
	}

	@Override
	public void process(List<HotelReservation> reservations) {
		for (HotelReservation reservation : reservations) {
			// The reservation is placed in ReservationCache only while it is processed; finally
			// clears it even when processing throws, before the exception leaves the loop.
			try {
				ReservationCache.get().setHotelReservation(reservation);
				singleReservationProcesser.process(reservation);
			} finally {
				ReservationCache.get().removeHotelReservation();
			}
		}
	}

}
