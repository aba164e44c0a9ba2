/*
 * Wraps a ReservationService and an AvailabilityService behind both interfaces. Each call first
 * rewrites the contract's channel code, then delegates to the matching service. Any exception is
 * converted into a ServiceErrorException carrying a code, a message and properties. A
 * CategorizeException keeps its own values; any other exception is first wrapped in a
 * SystemException.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.AvailabilityService;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.ServiceErrorException;
import com.quasavex.dswitch.rac.model.Availability;
import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.model.ServiceError;
import com.quasavex.nuke.common.adapter.exception.CategorizeException;
import com.quasavex.nuke.common.adapter.exception.SystemException;

public class RACServiceImplWrapper implements ReservationService, AvailabilityService {

    private ReservationService reservationService;
    private AvailabilityService availabilityService;

    /**
     * Constructor for setter injection. A call made before the needed delegate is set fails with a
     * NullPointerException, which reaches the caller as a SystemException-based error.
     */
    public RACServiceImplWrapper() {}

    public RACServiceImplWrapper(ReservationService reservationService, AvailabilityService availabilityService) {
        this.reservationService = reservationService;
        this.availabilityService = availabilityService;
    }

    public Availability getAvailability(AvailabilityCriteria availabilityCriteria, Contract contract) {
        try {
            // A null contract throws inside preHandleContract and also ends up as a
            // SystemException-based error.
            preHandleContract(contract);
            return availabilityService.getAvailability(availabilityCriteria, contract);
        } catch (CategorizeException e) {
            // A CategorizeException already carries a code, message and properties, so it is
            // converted directly.
            throw toServiceErrorException(e);
        } catch (Exception e) {
            // Any other exception is wrapped in a SystemException so that it also gets an error
            // code.
            throw toServiceErrorException(new SystemException(e));
        }
    }

    /**
     * Copies the error code, message and properties onto a new ServiceError and wraps it for the
     * caller.
     */
    private ServiceErrorException toServiceErrorException(CategorizeException e) {
        ServiceError serviceError = new ServiceError();
        serviceError.setCode(e.getErrorCode());
        serviceError.setValue(e.getErrorMessage());
        serviceError.setProperties(e.getProperties());
        return new ServiceErrorException(serviceError);
    }

    /**
     * Same pre-handling and exception mapping as getAvailability; the action type is passed
     * through unchanged.
     */
    public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType actionType) {
        try {
            preHandleContract(contract);
            return reservationService.bookReservation(reservation, contract, actionType);
        } catch (CategorizeException e) {
            throw toServiceErrorException(e);
        } catch (Exception e) {
            throw toServiceErrorException(new SystemException(e));
        }
    }

    public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
        try {
            preHandleContract(contract);
            return reservationService.modifyReservation(reservation, contract);
        } catch (CategorizeException e) {
            throw toServiceErrorException(e);
        } catch (Exception e) {
            throw toServiceErrorException(new SystemException(e));
        }    
    }

    public CancelConfirmation cancelReservation(String reservationId, Contract contract) {
        try {
            preHandleContract(contract);
            return reservationService.cancelReservation(reservationId, contract);
        } catch (CategorizeException e) {
            throw toServiceErrorException(e);
        } catch (Exception e) {
            throw toServiceErrorException(new SystemException(e));
        }    
    }

    /**
     * Replaces either of two fixed channel code values with its fixed substitute, changing the
     * caller's Contract in place. Every other code, including null, stays as it is because equals
     * returns false for it.
     */
    protected void preHandleContract(Contract contract) {
        String channelCode = contract.getChannelCode();
        if ("AA5106D3239972C3DB2C053004C9516DB418".equals(channelCode)) {
            contract.setChannelCode("AGODA");
        } else if ("AA9011CA33A2E854774EA76F2EBF423336C6".equals(channelCode)) {
            contract.setChannelCode("BOOKINGCOM");
        }
    }

    public void setReservationService(ReservationService reservationService) {
        this.reservationService = reservationService;
    }

    public void setAvailabilityService(AvailabilityService availabilityService) {
        this.availabilityService = availabilityService;
    }
}
