/*
 * Serves send-reservation requests by passing the reservation and contract to the service the
 * factory returns. It answers with either that service's confirmation or service errors.
 */
package com.quasavex.nuke.common.adapter.rad;

import com.quasavex.dswitch.rad.ReservationNotificationService;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.dswitch.rad.model.ServiceContext;
import com.quasavex.dswitch.rad.wrap.BaseRequest;
import com.quasavex.dswitch.rad.wrap.BaseResponse;
import com.quasavex.dswitch.rad.wrap.SendReservationRequest;
import com.quasavex.dswitch.rad.wrap.SendReservationResponse;

public class RADReservationNotificationServlet extends RADBaseServlet {
    @Override
    protected BaseResponse processRequest(BaseRequest baseRequest) {
        // The service is fetched from the factory on every request.
        ReservationNotificationService reservationNotificationService = (ReservationNotificationService) getService();

        if (baseRequest instanceof SendReservationRequest) {
            SendReservationRequest sendReservationRequest = (SendReservationRequest) baseRequest;

            // Created up front so the error path has a response to fill; on success it is replaced
            // with a new one.
            SendReservationResponse response = new SendReservationResponse();

            try {
                ReservationNotificationConfirmation confirmation = reservationNotificationService.sendReservation(sendReservationRequest.getReservation(), sendReservationRequest.getContract());

                SendReservationResponse sendReservationResponse = new SendReservationResponse();
                sendReservationResponse.setReservationNotificationConfirmation(confirmation);
                response = sendReservationResponse;
            } catch (RuntimeException e) {
                // Runtime failures become service errors on the response through the
                // ServiceContext that RADBaseServlet binds, instead of escaping as a fault.
                response.setServiceErrors(ServiceContext.get().toServiceErrors(e));
            }

            return response;
        }

        // Any other request type escapes processRequest as an IllegalArgumentException.
        throw new IllegalArgumentException("Invalid request type [" + baseRequest.getClass().getName() + "]");
    }
}
