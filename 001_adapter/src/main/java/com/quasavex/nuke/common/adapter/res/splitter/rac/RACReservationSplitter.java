package com.quasavex.nuke.common.adapter.res.splitter.rac;

import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;

import java.util.List;

/**
 * Split RAC reservation into one or more {@link HotelReservation}, depending on implementation.
 * 
 */
public interface RACReservationSplitter {

    /**
     * The room stay splitters here reject a null reservation and return at least one entry.
     */
    public List<HotelReservation> split(Reservation reservation);

}
