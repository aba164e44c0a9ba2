/*
 * Splits room stays by room count, cloning each stay into pieces of at most splitSize rooms, with
 * each piece in its own group.
 */
package com.quasavex.nuke.common.adapter.rac.split;

import com.quasavex.dswitch.rac.model.RoomStay;
import com.google.common.collect.Lists;

import java.util.List;

public class RoomCountReservationStrategy extends TemplateSplitStrategy {
    private int splitSize = 1;

    public RoomCountReservationStrategy() {
    }

    public RoomCountReservationStrategy(int splitSize) {
        this.splitSize = splitSize;
    }


    @Override
    protected List<List<RoomStay>> splitRoomStays(List<RoomStay> roomStays) {
        List<List<RoomStay>> splitRoomStays = Lists.newArrayList();

        for (RoomStay roomStay : roomStays) {
            int roomCount = roomStay.getRoomCount();

            while (roomCount > 0) {
                RoomStay clone = roomStay.clone();
                clone.setRoomCount(roomCount >= splitSize ? splitSize : roomCount);
                splitRoomStays.add(Lists.newArrayList(clone));

                roomCount -= splitSize;
            }
        }

        return splitRoomStays;
    }

    public void setSplitSize(int splitSize) {
        this.splitSize = splitSize;
    }
}
