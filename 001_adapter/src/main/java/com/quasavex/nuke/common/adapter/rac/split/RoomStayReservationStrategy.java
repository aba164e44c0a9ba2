/*
 * Groups consecutive room stays into chunks of splitSize and leaves each stay's room count
 * unchanged.
 */
package com.quasavex.nuke.common.adapter.rac.split;

import com.quasavex.dswitch.rac.model.RoomStay;
import com.google.common.collect.Lists;

import java.util.List;

public class RoomStayReservationStrategy extends TemplateSplitStrategy {
    private int splitSize = 1;

    public RoomStayReservationStrategy() {

    }

    public RoomStayReservationStrategy(int splitSize) {
        this.splitSize = splitSize;
    }

    @Override
    protected List<List<RoomStay>> splitRoomStays(List<RoomStay> roomStays) {
        // Five stays with splitSize 2 give groups of 2, 2 and 1; a splitSize below 1 makes
        // partition throw.
        return Lists.partition(roomStays, splitSize);
    }

    public void setSplitSize(int splitSize) {
        this.splitSize = splitSize;
    }
}
