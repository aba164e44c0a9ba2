/*
 * Breaks each room stay whose room count exceeds a ceiling into several stays of at most that many
 * rooms, so the inherited split then produces one hotel reservation per resulting stay.
 */
package com.quasavex.nuke.common.adapter.res.splitter.rad;

import com.quasavex.dswitch.rad.model.RoomStay;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class RADReservationRoomSplitter extends RADReservationRoomStaySplitter {
	
	/**
	 * The ceiling per stay must be set and positive before splitting, because it is unboxed and
	 * used as a divisor.
	 */
	protected Integer maxRoomCount;

	public RADReservationRoomSplitter(Integer maxRoomCount) {
		this.maxRoomCount = maxRoomCount;
	}
	
	protected RoomStay cloneRoomStay(RoomStay roomStay, int roomCount) {
		RoomStay clonedRoomStay = RADReservationUtils.cloneRoomStay(roomStay);
		clonedRoomStay.setRoomCount(roomCount);
		return clonedRoomStay;
	}

	@Override
	protected List<RoomStay> splitRoomStays(List<RoomStay> roomStays) {
		List<RoomStay> splitRoomList = new ArrayList<RoomStay>();

		for (RoomStay each : roomStays) {
			splitRoomList.addAll(splitByRoomCount(each));
		}

		return splitRoomList;
	}

	/**
	 * Example with a ceiling of 3: a count of 7 gives two copies with 3 rooms and one copy with 1
	 * room. A count of 3 or less returns the original stay itself, not a copy.
	 */
	protected List<RoomStay> splitByRoomCount(RoomStay roomStay) {
		List<RoomStay> roomStayList = Lists.newArrayList();

		int roomCount = roomStay.getRoomCount();
		logger.debug("room count [" + roomCount + "]");
		if (roomCount > maxRoomCount) {
			int fullSplitCount = roomCount / maxRoomCount;
			for (int i = 0; i < fullSplitCount; i++) {
				roomStayList.add(cloneRoomStay(roomStay, maxRoomCount));
			}
			int remainderRoomCount = roomCount % maxRoomCount;
			if (remainderRoomCount != 0) {
				roomStayList.add(cloneRoomStay(roomStay, remainderRoomCount));
			}
		} else {
			roomStayList.add(roomStay);
		}
		return roomStayList;
	}

	public void setMaxRoomCount(Integer maxRoomCount) {
		this.maxRoomCount = maxRoomCount;
	}
	
}
