/*
 * Client-side ReservationService that forwards book, modify and cancel calls over the envelope
 * transport in RACBaseProxy. Each method rejects a null reservation or id and a null contract,
 * copies its arguments into the matching request type, sends it through invoke and returns the
 * confirmation from the typed response. Service errors, transport failures and other failures
 * reach the caller as the adapter exceptions that invoke raises.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.wrap.BookReservationRequest;
import com.quasavex.dswitch.rac.wrap.BookReservationResponse;
import com.quasavex.dswitch.rac.wrap.CancelReservationRequest;
import com.quasavex.dswitch.rac.wrap.CancelReservationResponse;
import com.quasavex.dswitch.rac.wrap.ModifyReservationRequest;
import com.quasavex.dswitch.rac.wrap.ModifyReservationResponse;

public class RACReservationServiceProxy extends RACBaseProxy implements ReservationService {


	/**
	 * The action is passed through without a null check, unlike reservation and contract.
	 */
	public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType action) {
		if (reservation == null) {
            throw new IllegalArgumentException("reservation must not be null!");
		}

		if (contract == null) {
            throw new IllegalArgumentException("contract must not be null!");
		}

		BookReservationRequest request = new BookReservationRequest();
		request.setReservation(reservation);
		request.setContract(contract);
		request.setAction(action);
		// The cast expects a BookReservationResponse, which the server side builds through
		// createResponse on this request.
		BookReservationResponse response = (BookReservationResponse) invoke(request);
		return response.getReservationConfirmation();
	}

	/**
	 * Same flow as bookReservation, but the request carries no action.
	 */
	public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
		if (reservation == null) {
            throw new IllegalArgumentException("reservation must not be null!");
		}

		if (contract == null) {
            throw new IllegalArgumentException("contract must not be null!");
		}

        ModifyReservationRequest modifyReservationRequest = new ModifyReservationRequest();
        modifyReservationRequest.setReservation(reservation);
        modifyReservationRequest.setContract(contract);
        ModifyReservationResponse response = (ModifyReservationResponse) invoke(modifyReservationRequest);
		return response.getReservationConfirmation();
	}


	/**
	 * Only the id and contract are sent. An empty id is not rejected here; only null is.
	 */
	public CancelConfirmation cancelReservation(String reservationId, Contract contract) {
		if (reservationId == null) {
            throw new IllegalArgumentException("reservationId must not be null!");
		}

		if (contract == null) {
            throw new IllegalArgumentException("contract must not be null!");
		}

        CancelReservationRequest cancelReservationRequest = new CancelReservationRequest();
        cancelReservationRequest.setReservationId(reservationId);
        cancelReservationRequest.setContract(contract);
        CancelReservationResponse response = (CancelReservationResponse) invoke(cancelReservationRequest);
		return response.getCancelConfirmation();
	}

}
