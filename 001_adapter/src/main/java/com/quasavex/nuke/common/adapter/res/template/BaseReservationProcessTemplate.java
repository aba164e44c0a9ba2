/*
 * Runs one group of hotel reservations through preparation, processing and storage. process first
 * publishes the group in ReservationCache. It then builds a prepared group through prepareGroup
 * and handles its modify pairs, its cancel list and its confirm list, in that order. For each
 * non-empty list, every item goes through a prepare hook, gets the group status stamped on it, and
 * the whole list is passed to the multi processer. On failure, the code checks for partial success
 * before rethrowing, and the finally block clears the cache and saves the prepared group.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.SystemException;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.MultiReservationProcesser;
import com.quasavex.nuke.common.adapter.res.ReservationProcessTemplate;
import com.quasavex.nuke.common.adapter.res.SingleReservationProcesser;
import com.quasavex.nuke.common.adapter.res.processer.DefaultMultiReservationProcesser;
import com.quasavex.nuke.common.adapter.res.template.repository.remote.ReservationCache;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseReservationProcessTemplate implements ReservationProcessTemplate {
	/**
	 * getClass() makes log lines carry the name of the concrete subclass.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected HotelReservationService hotelReservationService;

	protected PreparedHotelReservationGroupFactory preparedHotelReservationGroupFactory;

	protected SingleReservationProcesser singleReservationProcesser;

	/**
	 * Set either directly or through setSingleReservationProcesser, which wraps the single
	 * processer in a DefaultMultiReservationProcesser. A second assignment is refused.
	 */
	protected MultiReservationProcesser multiReservationProcesser;

	/**
	 * Subclasses install their own prepare service; every prepare hook below forwards to it.
	 */
	protected ReservationPrepareService reservationPrepareService;

	@Override
	public HotelReservationGroup process(HotelReservationGroup hotelReservationGroup) {
		// Inject hotel reservation group
		ReservationCache.get().setHotelReservationGroup(hotelReservationGroup);

		// Prepare data
		PreparedHotelReservationGroup preparedHotelReservationGroup = prepareGroup(hotelReservationGroup);

		// Read once and stamped on every processed reservation under origin.res.status, so each
		// item given to the multi processer carries the group-level status.
		String status = hotelReservationGroup.getStatus();

		// prepareGroup runs before this try, so an exception there skips the partial-success
		// check, the cache removal and the save.
		try {
			// Modifies run first, then cancels, then confirms. An exception in one pass stops all
			// later passes.
			if (CollectionUtils.isNotEmpty(preparedHotelReservationGroup.getModifyPreparedReservationPairs())) {
				List<HotelReservation> preparedModifyReservations = Lists.newArrayList();
				for (ReservationPair pair : preparedHotelReservationGroup.getModifyPreparedReservationPairs()) {
					// prepare pair
					prepareSingleModify(pair);
					// After prepareSingleModify, only the current side of each pair is processed;
					// the previous reservation is not sent on.
					HotelReservation prepared = pair.getCurrent();
					prepared.setProperty("origin.res.status", status);

					preparedModifyReservations.add(prepared);
				}
				// process multi
				getMultiReservationProcesser().process(preparedModifyReservations);
			}

			if (CollectionUtils.isNotEmpty(preparedHotelReservationGroup.getCancelPreparedReservations())) {
				List<HotelReservation> preparedCancelReservations = Lists.newArrayList();
				for (HotelReservation singlePrepared : preparedHotelReservationGroup.getCancelPreparedReservations()) {
					// prepare single
					prepareSingleCancel(singlePrepared);
					singlePrepared.setProperty("origin.res.status", status);

					preparedCancelReservations.add(singlePrepared);
				}

				// process multi
				getMultiReservationProcesser().process(preparedCancelReservations);
			}

			if (CollectionUtils.isNotEmpty(preparedHotelReservationGroup.getConfirmPreparedReservations())) {
				List<HotelReservation> preparedConfirmReservations = Lists.newArrayList();
				for (HotelReservation singlePrepared : preparedHotelReservationGroup.getConfirmPreparedReservations()) {
					// prepare single
					prepareSingleConfirm(singlePrepared);
					singlePrepared.setProperty("origin.res.status", status);

					preparedConfirmReservations.add(singlePrepared);
				}
				// process multi
				getMultiReservationProcesser().process(preparedConfirmReservations);
			}
		} catch (BusinessException be) {
			logger.error("Process reservation[" + hotelReservationGroup.getKey() + "] error", be);
			// processPartialSuccess throws its own ReservationPartialFailed exception if any
			// reservation already succeeded, so the rethrow below runs only when nothing
			// succeeded.
			processPartialSuccess(hotelReservationGroup, preparedHotelReservationGroup, be);
			throw be;
		} catch (RuntimeException re) {
			// BusinessException must be caught first because it is itself a RuntimeException, as
			// its use as the third argument of processPartialSuccess shows. Other runtime errors
			// go through the same partial check and are then wrapped in SystemException.
			logger.error("Process reservation[" + hotelReservationGroup.getKey() + "] error", re);
			processPartialSuccess(hotelReservationGroup, preparedHotelReservationGroup, re);
			throw new SystemException(re);
		} finally {
			// clear cache
			ReservationCache.get().removeHotelReservationGroup();
			// Save
			getHotelReservationService().save(preparedHotelReservationGroup);
		}

		// Reached only when no exception was thrown.
		HotelReservationGroup resp = preparedHotelReservationGroup.getResult();

		return resp;
	}

	/**
	 * If some reservations of the group were already processed successfully,
	 * logs them and throws a partial failure business exception.
	 */
	protected void processPartialSuccess(HotelReservationGroup hotelReservationGroup,
										 PreparedHotelReservationGroup preparedHotelReservationGroup, RuntimeException e) {
		List<String> successReservationConfirmationIds = Lists.newArrayList();
		List<String> successReservationCancelConfirmationIds = Lists.newArrayList();

		boolean isPartialSuccess = false;

		// Success is judged on the reservations of the prepared group's result, not on the
		// incoming group.
		HotelReservationGroup result = preparedHotelReservationGroup.getResult();
		List<HotelReservation> hotelReservations = result.getReservations();
		// Collect confirmation ids
		for (HotelReservation hotelReservation : hotelReservations) {
			// Any single reservation whose process status equals "Success" makes the failure
			// partial; a null status never matches.
			if ("Success".equals(hotelReservation.getProcessStatus())) {
				isPartialSuccess = true;
				// Cancelled reservations report their cancel confirmation id
				if ("Cancelled".equals(hotelReservation.getStatus())) {
					successReservationCancelConfirmationIds.add(hotelReservation.getCancelConfirmationId());
				} else {
					successReservationConfirmationIds.add(hotelReservation.getSupplierReservationId());
				}
			}
		}

		if (isPartialSuccess) {
			String errorCode;
			String errorMessage;

			// Business errors keep their own code and message. Any other runtime error is reported
			// as UnknownSystemError with the exception's message, which may be null.
			if (e instanceof BusinessException) {
				BusinessException bizException = (BusinessException) e;
				errorCode = bizException.getErrorCode();
				errorMessage = bizException.getErrorMessage();
			} else {
				errorCode = "UnknownSystemError";
				errorMessage = e.getMessage();
			}

			// Channel reservation id and hotel code come from the first reservation of the
			// incoming group, so that list must not be empty when this is reached.
			HotelReservation hotelReservation = hotelReservationGroup.getReservations().get(0);
			Object[] params = new Object[]{hotelReservation.getChannelReservationId(),
					hotelReservation.getHotelCode(),
					Joiner.on(",").join(successReservationConfirmationIds),
					Joiner.on(",").join(successReservationCancelConfirmationIds),
					errorCode,
					errorMessage
			};
			// Example: ids A and B confirmed, cancel id C, and cause NoAvailability with message
			// "Sold out" give "... hotel reservation [A,B] confirmed, hotel reservation [C]
			// cancelled, failed cause [NoAvailability], Sold out". An empty id list joins to "",
			// which shows as "[]".
			String errorMsg = MessageFormat
					.format(
							"Reservation partial failed, channel reservation [{0}], hotel [{1}], hotel reservation [{2}] confirmed, hotel reservation [{3}] cancelled, failed cause [{4}], {5}",
							params);
			logger.error(errorMsg);

			// This exception replaces the original one, which then survives only in the log line
			// written in process.
			throw new BusinessException("ReservationPartialFailed", errorMsg);
		}
	}

	protected PreparedHotelReservationGroup prepareGroup(HotelReservationGroup hotelReservationGroup) {
		// retrieve
		HotelReservationGroup previous = getHotelReservationService().loadPrevious(hotelReservationGroup);
		// compare
		List<HotelReservation> hotelReservations = hotelReservationGroup.getReservations();
		String key = hotelReservationGroup.getKey();
		String status = hotelReservationGroup.getStatus();
		String type = hotelReservationGroup.getType();

		// Key, status and type are copied onto a new prepared group from the factory before it is
		// passed to the prepare service.
		PreparedHotelReservationGroup result = getPreparedHotelReservationGroupFactory()
				.createPreparedHotelReservationGroup();
		result.setKey(key);
		result.setStatus(status);
		result.setType(type);

		List<HotelReservation> previousReservations = previous.getReservations();

		// Only "Confirmed" and "Modified" have their own paths; any other status, null included,
		// is handled as a cancel.
		if ("Confirmed".equals(status)) {
			prepareConfirm(result, hotelReservations, previousReservations);
		} else if ("Modified".equals(status)) {
			prepareModify(result, hotelReservations, previousReservations);
		} else {
			prepareCancel(result, hotelReservations, previousReservations);
		}

		return result;
	}

	/**
	 * Each prepare hook can be overridden by a subclass; by default it forwards its arguments
	 * unchanged to the configured prepare service.
	 */
	protected void prepareCancel(PreparedHotelReservationGroup preparedHotelReservationGroup,
								 List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		getReservationPrepareService().prepareCancel(preparedHotelReservationGroup, reservations, previousReservations);
	}

	protected void prepareModify(PreparedHotelReservationGroup preparedHotelReservationGroup,
								 List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		getReservationPrepareService().prepareModify(preparedHotelReservationGroup, reservations, previousReservations);
	}

	protected void prepareConfirm(PreparedHotelReservationGroup preparedHotelReservationGroup,
								  List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		getReservationPrepareService().prepareConfirm(preparedHotelReservationGroup, reservations, previousReservations);
	}

	protected void prepareSingleModify(ReservationPair pair) {
		getReservationPrepareService().prepareSingleModify(pair);
	}

	protected void prepareSingleCancel(HotelReservation singlePrepared) {
		getReservationPrepareService().prepareSingleCancel(singlePrepared);
	}

	protected void prepareSingleConfirm(HotelReservation hotelReservation) {
		getReservationPrepareService().prepareSingleConfirm(hotelReservation);
	}

	public void setHotelReservationService(HotelReservationService hotelReservationService) {
		this.hotelReservationService = hotelReservationService;
	}

	public void setPreparedHotelReservationGroupFactory(
			PreparedHotelReservationGroupFactory preparedHotelReservationGroupFactory) {
		this.preparedHotelReservationGroupFactory = preparedHotelReservationGroupFactory;
	}

	/**
	 * Also builds the multi processer from this one. Calling this after
	 * setMultiReservationProcesser, or calling it twice, throws IllegalStateException, and by then
	 * the single field has already been replaced.
	 */
	public void setSingleReservationProcesser(SingleReservationProcesser singleReservationProcesser) {
		this.singleReservationProcesser = singleReservationProcesser;
		setMultiReservationProcesser(new DefaultMultiReservationProcesser(singleReservationProcesser));
	}

	public void setMultiReservationProcesser(MultiReservationProcesser multiReservationProcesser) {
		// Allows only one assignment of the multi processer per template.
		if (this.multiReservationProcesser != null) {
			throw new IllegalStateException("Duplicated multiReservationProcesser specified, please check!");
		}
		this.multiReservationProcesser = multiReservationProcesser;
	}

	public SingleReservationProcesser getSingleReservationProcesser() {
		return singleReservationProcesser;
	}

	public MultiReservationProcesser getMultiReservationProcesser() {
		return multiReservationProcesser;
	}

	public HotelReservationService getHotelReservationService() {
		return hotelReservationService;
	}

	public PreparedHotelReservationGroupFactory getPreparedHotelReservationGroupFactory() {
		return preparedHotelReservationGroupFactory;
	}

	public ReservationPrepareService getReservationPrepareService() {
		return reservationPrepareService;
	}

	public void setReservationPrepareService(ReservationPrepareService reservationPrepareService) {
		this.reservationPrepareService = reservationPrepareService;
	}
}
