package com.quasavex.nuke.common.adapter.res.splitter.rac;

import com.quasavex.dswitch.rac.model.RoomStay;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Split reservation to multiple based on room count. </br> each reservation has at most
 * maxRoomCount rooms.
 * 
 */
public class RACReservationRoomSplitter extends RACReservationRoomStaySplitter {

    /**
     * Must be set and above zero, because the split divides by it.
     */
    protected Integer maxRoomCount;

    public RACReservationRoomSplitter(Integer maxRoomCount) {
        this.maxRoomCount = maxRoomCount;
    }

    /**
     * clone room stay and set room count to expected count
     * 
     * @param roomStay
     * @param roomCount
     * @return
     */
    protected RoomStay cloneRoomStay(RoomStay roomStay, int roomCount) {
        RoomStay clonedRoomStay = RACReservationUtils.cloneRoomStay(roomStay);
        clonedRoomStay.setRoomCount(roomCount);
        return clonedRoomStay;
    }

    @Override
    protected List<RoomStay> splitRoomStays(List<RoomStay> roomStays) {
        List<RoomStay> splitRoomList = new ArrayList<RoomStay>();
        // The output keeps the input order, with each stay's pieces kept together.
        for (RoomStay each : roomStays) {
            splitRoomList.addAll(this.splitByRoomCount(each));
        }
        return splitRoomList;
    }

    /**
     * Split one room stay into room stays of maxRoomCount rooms plus one for the remainder.
     */
    protected List<RoomStay> splitByRoomCount(RoomStay roomStay) {
        List<RoomStay> roomStayList = Lists.newArrayList();

        int roomCount = roomStay.getRoomCount();
        this.logger.debug("room count [" + roomCount + "]");

        if (roomCount > maxRoomCount) {
            int countOfFour = roomCount / maxRoomCount;
            for (int i = 0; i < countOfFour; i++) {
                roomStayList.add(cloneRoomStay(roomStay, maxRoomCount));
            }
            int last = roomCount % maxRoomCount;
            if (last != 0) {
                roomStayList.add(cloneRoomStay(roomStay, last));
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
