/*
 * Delegates every call to another HotelReservationRemoteService. The two save methods carry
 * Spring's @Async, so when the bean is invoked through an async-enabled Spring proxy they return
 * at once and run on its executor; findHotelReservations always runs on the caller's thread.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.adapter.res.HotelReservation;

import java.util.Collection;
import java.util.List;

import org.springframework.scheduling.annotation.Async;

public class HotelReservationRemoteSimpleAsyncService implements HotelReservationRemoteService {

    /**
     * Must be set before use, because every method calls it directly.
     */
    private HotelReservationRemoteService hotelReservationRemoteService;

    @Override
    public List<HotelReservation> findHotelReservations(String derbyReservationId) {
        return hotelReservationRemoteService.findHotelReservations(derbyReservationId);
    }

    @Async
    @Override
    public void saveHotelReservations(Collection<HotelReservation> hotelReservations) {
        hotelReservationRemoteService.saveHotelReservations(hotelReservations);
    }

    @Async
    @Override
    public void saveStreamLogs(Collection<StreamLog> streamLogs) {
        hotelReservationRemoteService.saveStreamLogs(streamLogs);
    }

    public void setHotelReservationRemoteService(HotelReservationRemoteService hotelReservationRemoteService) {
        this.hotelReservationRemoteService = hotelReservationRemoteService;
    }
}
