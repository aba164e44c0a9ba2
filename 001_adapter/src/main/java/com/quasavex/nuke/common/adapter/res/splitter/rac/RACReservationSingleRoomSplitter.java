package com.quasavex.nuke.common.adapter.res.splitter.rac;

/**
 * Split reservation to multiple based on room count. </br> each reservation has no more than 1
 * room.
 * 
 */
public class RACReservationSingleRoomSplitter extends RACReservationRoomSplitter {

    public RACReservationSingleRoomSplitter() {
        // Every room stay becomes one-room stays; for example, 3 rooms give three stays of one
        // room each.
        super(1);
    }

}
