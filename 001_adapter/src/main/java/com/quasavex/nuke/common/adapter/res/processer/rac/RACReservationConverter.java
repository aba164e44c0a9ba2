/*
 * Defines conversion between HotelReservation and the RAC request and reply models. The to*
 * methods build outbound objects from a reservation. The overloaded putConfirmation methods store
 * a booking or modify reply, or a cancel reply, back onto that reservation.
 */
package com.quasavex.nuke.common.adapter.res.processer.rac;

import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;

public interface RACReservationConverter {
    public ReservationConfirmation toReservationConfirmation(HotelReservation hotelReservation);
    public CancelConfirmation toCancelConfirmation(HotelReservation hotelReservation);
    public Reservation toReservation(HotelReservation hotelReservation);
    public Contract toContract(HotelReservation hotelReservation);
    
    public void putConfirmation(HotelReservation hotelReservation, ReservationConfirmation reservationConfirmation);
    public void putConfirmation(HotelReservation hotelReservation, CancelConfirmation cancelConfirmation);
}
