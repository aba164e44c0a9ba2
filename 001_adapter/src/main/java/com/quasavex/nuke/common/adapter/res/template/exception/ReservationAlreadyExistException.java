/*
 * Business error raised when a confirm finds stored reservations. Its code is
 * ReservationAlreadyExist and its message names the reservation id and the hotel code.
 */
package com.quasavex.nuke.common.adapter.res.template.exception;

import com.quasavex.nuke.common.adapter.exception.BusinessException;

public class ReservationAlreadyExistException extends BusinessException {
    private static final long serialVersionUID = -6978205146460187146L;
    
    public ReservationAlreadyExistException(String reservationId, String hotelCode) {
    	super("ReservationAlreadyExist", "reservation [" + reservationId + "] of hotel [" + hotelCode + "] already exist");
    }
}
