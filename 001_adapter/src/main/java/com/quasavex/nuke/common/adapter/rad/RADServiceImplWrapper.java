/*
 * Decorates another ReservationNotificationService. sendReservation first normalizes the
 * contract's channel code and then forwards the call to the delegate. Every exception raised along
 * the way becomes a ServiceErrorException that carries a code, a message and properties. The
 * delegate comes from the constructor or the setter and must be present before sendReservation is
 * called.
 */
package com.quasavex.nuke.common.adapter.rad;

import com.quasavex.dswitch.rad.ReservationNotificationService;
import com.quasavex.dswitch.rad.ServiceErrorException;
import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.dswitch.rad.model.ServiceError;
import com.quasavex.nuke.common.adapter.exception.CategorizeException;
import com.quasavex.nuke.common.adapter.exception.SystemException;

public class RADServiceImplWrapper implements ReservationNotificationService {
    /**
     * Delegate that receives each forwarded call; the no-argument constructor leaves it null.
     */
    ReservationNotificationService reservationNotificationService;

    public RADServiceImplWrapper() {
    }

    public RADServiceImplWrapper(ReservationNotificationService reservationNotificationService) {
        this.reservationNotificationService = reservationNotificationService;
    }

    @Override
    public ReservationNotificationConfirmation sendReservation(Reservation reservation, Contract contract) {
        try {
            // preHandleContract runs inside the try, so a null contract or a missing delegate
            // surfaces as a NullPointerException, wrapped first in SystemException and then in
            // ServiceErrorException.
            preHandleContract(contract);
            return reservationNotificationService.sendReservation(reservation, contract);

        } catch (CategorizeException e) {
            throw toServiceErrorException(e);

        } catch (Exception e) {
            // Any exception that is not a CategorizeException is first wrapped in SystemException,
            // so it gets that type's error code and message.
            throw toServiceErrorException(new SystemException(e));
        }
    }

    private ServiceErrorException toServiceErrorException(CategorizeException e) {
        ServiceError serviceError = new ServiceError();
        serviceError.setCode(e.getErrorCode());
        serviceError.setValue(e.getErrorMessage());
        serviceError.setProperties(e.getProperties());
        return new ServiceErrorException(serviceError);
    }

    /**
     * Rewrites the caller's contract in place: two fixed codes are replaced by channel names, and
     * any other code, null included, is left unchanged. Protected, so a subclass may override it.
     */
    protected void preHandleContract(Contract contract) {
        String channelCode = contract.getChannelCode();
        if ("AA5106D3239972C3DB2C053004C9516DB418".equals(channelCode)) {
            contract.setChannelCode("AGODA");
        } else if ("AA9011CA33A2E854774EA76F2EBF423336C6".equals(channelCode)) {
            contract.setChannelCode("BOOKINGCOM");
        }
    }

    public ReservationNotificationService getReservationNotificationService() {
        return reservationNotificationService;
    }

    public void setReservationNotificationService(ReservationNotificationService reservationNotificationService) {
        this.reservationNotificationService = reservationNotificationService;
    }
}
