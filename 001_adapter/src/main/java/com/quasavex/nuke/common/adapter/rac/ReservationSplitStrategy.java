/*
 * A contract for splitting one reservation into a list of reservations, with a shared property key
 * name.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.model.Reservation;

import java.util.List;

public interface ReservationSplitStrategy {
    static final String PROPERTY_KEY_SPLITTED = "splitted";

    List<Reservation> split(Reservation reservation);
}
