/*
 * Remote store that looks up hotel reservations by derby reservation id and saves reservations and
 * stream logs in batches.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.adapter.res.HotelReservation;

import java.util.Collection;
import java.util.List;

public interface HotelReservationRemoteService {

    List<HotelReservation> findHotelReservations(String derbyResId);

    void saveHotelReservations(Collection<HotelReservation> hotelReservations);

    void saveStreamLogs(Collection<StreamLog> streamLogs);
}
