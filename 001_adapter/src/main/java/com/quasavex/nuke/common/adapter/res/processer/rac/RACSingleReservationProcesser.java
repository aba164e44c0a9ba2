/*
 * Carries out confirm, cancel and modify for one reservation against the RAC ReservationService.
 * Each operation converts the reservation into a Reservation and a Contract with the injected
 * converter, calls the service, and stores the reply back on the same HotelReservation through
 * putConfirmation. Both collaborators are supplied through setters and must be set before any of
 * these operations runs.
 */
package com.quasavex.nuke.common.adapter.res.processer.rac;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.SingleReservationProcesser;
import com.quasavex.nuke.common.adapter.res.processer.BaseSingleReservationProcesser;

public class RACSingleReservationProcesser extends BaseSingleReservationProcesser implements SingleReservationProcesser{
    protected RACReservationConverter racReservationConverter;
    protected ReservationService reservationService;
    
    /**
     * Books with ActionType.COMMIT; the reply's ids, total and comments then land in the
     * reservation's return properties.
     */
    @Override
    protected void doConfirm(HotelReservation hotelReservation) {
        Reservation reservation = racReservationConverter.toReservation(hotelReservation);
        Contract contract = racReservationConverter.toContract(hotelReservation);
        ReservationConfirmation reservationConfirmation = reservationService.bookReservation(
                        reservation, contract, ActionType.COMMIT);
        racReservationConverter.putConfirmation(hotelReservation, reservationConfirmation);
    }

    /**
     * The full Reservation is built only to get its id, which is the split derby reservation id
     * from toReservation. The confirmation id from the cancel reply is then stored on the
     * reservation.
     */
    @Override
    protected void doCancel(HotelReservation hotelReservation) {
        Reservation reservation = racReservationConverter.toReservation(hotelReservation);
        Contract contract = racReservationConverter.toContract(hotelReservation);
        CancelConfirmation cancelConfirmation = reservationService.cancelReservation(
                        reservation.getReservationId(), contract);
        racReservationConverter.putConfirmation(hotelReservation, cancelConfirmation);
    }

    /**
     * Sends the whole rebuilt reservation, and the reply replaces the return properties just as a
     * new booking's reply would.
     */
    @Override
    protected void doModify(HotelReservation hotelReservation) {
        Reservation reservation = racReservationConverter.toReservation(hotelReservation);
        Contract contract = racReservationConverter.toContract(hotelReservation);
        ReservationConfirmation reservationConfirmation = reservationService.modifyReservation(reservation, contract);
        racReservationConverter.putConfirmation(hotelReservation, reservationConfirmation);
    }

    public void setRacReservationConverter(
                    RACReservationConverter racReservationConverter) {
        this.racReservationConverter = racReservationConverter;
    }

    public void setReservationService(ReservationService reservationService) {
        this.reservationService = reservationService;
    }

}
