/*
 * Server-side endpoint for reservation messages. RACBaseServlet unwraps each envelope and calls
 * processRequest. processRequest picks the book, modify or cancel branch by the request's runtime
 * type and passes the request data with its contract to the configured ReservationService. It then
 * stores the confirmation on the response created from that request.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.wrap.BaseRequest;
import com.quasavex.dswitch.rac.wrap.BaseResponse;
import com.quasavex.dswitch.rac.wrap.BookReservationRequest;
import com.quasavex.dswitch.rac.wrap.BookReservationResponse;
import com.quasavex.dswitch.rac.wrap.CancelReservationRequest;
import com.quasavex.dswitch.rac.wrap.CancelReservationResponse;
import com.quasavex.dswitch.rac.wrap.ModifyReservationRequest;
import com.quasavex.dswitch.rac.wrap.ModifyReservationResponse;

public class RACReservationServlet extends RACBaseServlet {

    protected void processRequest(BaseRequest baseRequest, BaseResponse baseResponse) {
        // The factory configured in the init parameter supplies this service. A wrong type fails
        // this cast, and the caller gets that failure back as a service error.
        ReservationService reservationService = (ReservationService) getService();
        // The contract is read once for all branches and passed on without a null check.
        Contract contract = baseRequest.getContract();
        if (baseRequest instanceof BookReservationRequest) {
            BookReservationRequest bookReservationRequest = (BookReservationRequest) baseRequest;
            // Each branch casts the response, relying on createResponse to return the matching
            // response subclass for each request type.
            BookReservationResponse bookReservationResponse = (BookReservationResponse) baseResponse;
            ReservationConfirmation reservationConfirmation = reservationService.bookReservation(bookReservationRequest.getReservation(), contract, bookReservationRequest.getAction());
            bookReservationResponse.setReservationConfirmation(reservationConfirmation);
        } else if (baseRequest instanceof ModifyReservationRequest) {
            ModifyReservationRequest modifyReservationRequest = (ModifyReservationRequest) baseRequest;
            ModifyReservationResponse modifyReservationResponse = (ModifyReservationResponse) baseResponse;
            ReservationConfirmation reservationConfirmation = reservationService.modifyReservation(modifyReservationRequest.getReservation(), contract);
            modifyReservationResponse.setReservationConfirmation(reservationConfirmation);
        } else if (baseRequest instanceof CancelReservationRequest) {
            CancelReservationRequest cancelReservationRequest = (CancelReservationRequest) baseRequest;
            CancelReservationResponse cancelReservationResponse = (CancelReservationResponse) baseResponse;
            CancelConfirmation cancelConfirmation = reservationService.cancelReservation(cancelReservationRequest.getReservationId(), contract);
            cancelReservationResponse.setCancelConfirmation(cancelConfirmation);
        } else {
            // Any other request type raises this exception, which the base servlet returns to the
            // caller as service errors.
            throw new IllegalArgumentException("Invalid request type [" + baseRequest.getClass().getName() + "]");
        }
    }

}
