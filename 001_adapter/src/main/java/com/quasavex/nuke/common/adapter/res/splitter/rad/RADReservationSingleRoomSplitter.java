/*
 * A room-count splitter fixed at one room per resulting stay.
 */
package com.quasavex.nuke.common.adapter.res.splitter.rad;

public class RADReservationSingleRoomSplitter extends RADReservationRoomSplitter {

	public RADReservationSingleRoomSplitter() {
		super(1);
	}
	
}
