/*
 * Processes one reservation according to its status: subclasses supply the confirm, modify and
 * cancel steps, and this base class picks the step, marks the outcome and turns any failure into a
 * BusinessException. On failure the reservation is marked Failed and carries the error code and
 * message as return properties. The exception is then logged and rethrown to the caller.
 */
package com.quasavex.nuke.common.adapter.res.processer;

import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.SystemException;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.SingleReservationProcesser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSingleReservationProcesser implements SingleReservationProcesser {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void process(HotelReservation hotelReservation) {
		try {
			// Status matching is exact and case-sensitive; any other value, null included, takes
			// the else branch, whose IllegalStateException is then wrapped as a SystemException
			// below.
			if ("Confirmed".equals(hotelReservation.getStatus())) {
				doConfirm(hotelReservation);
			} else if ("Modified".equals(hotelReservation.getStatus())) {
				doModify(hotelReservation);
			} else if ("Cancelled".equals(hotelReservation.getStatus())) {
				doCancel(hotelReservation);
			} else {
				throw new IllegalStateException("Don't support process Reservation for Status[" + hotelReservation.getStatus() + "]");
			}
			// Reached only when the chosen step returns normally.
			hotelReservation.setProcessStatus("Success");
		} catch (BusinessException be) {
			processError(hotelReservation, be);
			throw be;
		} catch (RuntimeException exception) {
			BusinessException be = new SystemException(exception);
			processError(hotelReservation, be);
			throw be;
		}
	}

	protected abstract void doConfirm(HotelReservation hotelReservation);

	protected abstract void doCancel(HotelReservation hotelReservation);

	protected abstract void doModify(HotelReservation hotelReservation);

	protected void processError(HotelReservation hotelReservation, BusinessException be) {
		hotelReservation.setProcessStatus("Failed");
		String errorCode = be.getErrorCode();
		String errorMessage = be.getErrorMessage();
		hotelReservation.setReturnProperty("error.code", errorCode);
		hotelReservation.setReturnProperty("error.message", errorMessage);
		// Only confirmed reservations also log the split size and index.
		if ("Confirmed".equals(hotelReservation.getStatus())) {
			logger.error("Process reservation of DerbyReservationID[" + hotelReservation.getDerbyReservationId()
					+ "], SplitDerbyReservationId[" + hotelReservation.getSplitDerbyReservationId() + "], SplitSize[" + hotelReservation.getSize() + "], Index[" + hotelReservation.getIndex() + "], Status[" + hotelReservation.getStatus()
					+ "] error", be);
		} else {
			logger.error("Process reservation of DerbyReservationID[" + hotelReservation.getDerbyReservationId()
					+ "], SplitDerbyReservationId[" + hotelReservation.getSplitDerbyReservationId() + "], Status[" + hotelReservation.getStatus()
					+ "] error", be);
		}
	}
}
