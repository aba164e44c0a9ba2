/*
 * Runs a batch of reservations in parallel on an injected executor, with one task per reservation,
 * each delegating to the injected single-reservation processor. Tasks do not throw; they store
 * their failure instead. Once the whole batch has ended, the caller gets the first stored failure
 * in list order. Both setters must be called before process, since neither field has a default.
 */
package com.quasavex.nuke.common.adapter.res.processer;

import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.SystemException;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.MultiReservationProcesser;
import com.quasavex.nuke.common.adapter.res.SingleReservationProcesser;
import com.quasavex.nuke.common.adapter.res.template.repository.remote.ReservationCache;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConcurrentMultiReservationProcesser implements MultiReservationProcesser {
	protected final static Logger LOGGER = LoggerFactory.getLogger(ConcurrentMultiReservationProcesser.class);
	private SingleReservationProcesser singleReservationProcesser;
	private ExecutorService executorService;

	@Override
	public void process(List<HotelReservation> reservations) {
		doProcess(reservations);
	}

	protected void doProcess(List<HotelReservation> reservations) {
		List<ReservationCallable> reservationCallables = Lists.newArrayList();
		for (HotelReservation hotelReservation : reservations) {
			reservationCallables.add(new ReservationCallable(singleReservationProcesser, hotelReservation));
		}
		try {
			// invokeAll blocks until every task has ended, so the check loop below only runs after
			// the whole batch is done.
			executorService.invokeAll(reservationCallables);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SystemException(e);
		} catch (Exception e) {
			LOGGER.error("Handle reservations[" + reservations + "] failed", e);
		}
		// process error, throw exception firstly
		for (ReservationCallable reservationCallable : reservationCallables) {
			// With failures at positions 2 and 4 of a five-reservation batch, the one at position
			// 2 is thrown and the other is dropped, although every reservation was processed.
			if (reservationCallable.getException() != null) {
				throw reservationCallable.getException();
			}
		}

	}

	public void setSingleReservationProcesser(SingleReservationProcesser singleReservationProcesser) {
		this.singleReservationProcesser = singleReservationProcesser;
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public class ReservationCallable implements Callable<Void> {
		private static final String SYSTEM_ERROR = "SystemError";
		private SingleReservationProcesser singleReservationProcesser;
		private HotelReservation hotelReservation;
		private String errorMessage;
		private BusinessException exception;

		public ReservationCallable(SingleReservationProcesser singleReservationProcesser, HotelReservation hotelReservation) {
			this.singleReservationProcesser = singleReservationProcesser;
			this.hotelReservation = hotelReservation;
		}

		@Override
		public Void call() throws Exception {
			// The reservation sits in ReservationCache only for the processing call; finally
			// removes it whether processing succeeds or fails.
			try {
				HotelReservation hotelReservation = getHotelReservation();
				ReservationCache.get().setHotelReservation(hotelReservation);
				singleReservationProcesser.process(hotelReservation);
			} catch (BusinessException e) {
				errorMessage = e.getMessage();
				exception = e;
				return null;
			} catch (Exception e) {
				errorMessage = SYSTEM_ERROR;
				exception = new SystemException(e);
				return null;
			} finally {
				ReservationCache.get().removeHotelReservation();
			}
			return null;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public BusinessException getException() {
			return exception;
		}

		public boolean isFailed() {
			return exception != null;
		}

		public HotelReservation getHotelReservation() {
			return hotelReservation;
		}

	}

}
