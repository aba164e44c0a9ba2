/*
 * Books a reservation in two steps. initialize runs the reservation check and fixes the
 * reservation ID. It then splits the reservation, turns each part into a domain record marked
 * Initializing, and stores them through doInitialize. It answers with the checked rate and the
 * combined properties. commit reloads the stored splits for the reservation ID and books each
 * split that is still Initializing with the reservation service, saving the supplier ID, the total
 * and the Commited state. Splits already Commited are answered from stored data, so a repeated
 * commit does not book them again.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.rac.ActionState;
import com.quasavex.nuke.common.adapter.rac.ReservationCheckService;
import com.quasavex.nuke.common.adapter.rac.ReservationState;
import com.quasavex.nuke.common.adapter.rac.domain.RateDomain;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.util.PropertiesUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;

public class DefaultConfirmationProcessor<T extends ReservationDomain> extends ProcessorTemplate<T> implements ConfirmationProcessor {

	protected ReservationCheckService reservationCheckingService;

	public ReservationConfirmation initialize(Reservation reservation, Contract contract) {
		// The check runs before anything is stored, so if it throws, no split is written. Its rate
		// becomes the returned total.
		ReservationCheckService.CheckResult checkResult = reservationCheckingService.check(reservation, contract);

		String reservationId = reservation.getReservationId();
		if (StringUtils.isBlank(reservationId)) {
			// All splits share this one ID, whether it was supplied or generated.
			reservationId = reservationIdGenerator.generate();
		}

		List<T> reservationDomains = Lists.newArrayList();
		for (Reservation splitedReservation : reservationSplitStrategy.split(reservation)) {
			T reservationDomain = reservationConvertor.toReservationDomain(splitedReservation);

			if (StringUtils.isNotBlank(reservationDomain.getSplitReservationId())) {
				// A split that already has an ID is replaced by its stored record, so the
				// converted values are not used for it.
				reservationDomain = reservationDomainDao.getReservationDomain(reservationDomain.getSplitReservationId());
			} else {
				// A new split gets a random UUID as its split ID and starts as Confirmed.
				reservationDomain.setSplitReservationId(UUID.randomUUID().toString());
				reservationDomain.setReservationId(reservationId);
				reservationDomain.setReservationState(ReservationState.Confirmed);
			}

			reservationDomain.setActionState(ActionState.Initializing);
			reservationDomains.add(reservationDomain);
		}

		// All splits are saved together before any response is built.
		ReservationConfirmation initializeConfirmation = doInitialize(reservationDomains, contract);

		ReservationConfirmation reservationConfirmation = new ReservationConfirmation();
		reservationConfirmation.setTotal(checkResult.getRate());
		reservationConfirmation.setReservationId(reservationId);
		reservationConfirmation.setProperties(PropertiesUtils.copyProperties(checkResult.getProperties(), initializeConfirmation.getProperties(), ""));

		return reservationConfirmation;
	}

	public ReservationConfirmation commit(final Reservation reservation, final Contract contract) {
		List<T> reservationDomains = reservationDomainDao.getReservationDomains(reservation.getReservationId());
		copyInternalProperties(reservationDomains, reservation.getProperties());

		List<Callable<ReservationConfirmation>> tasks = Lists.newArrayList();
		for (final T reservationDomain : reservationDomains) {
			tasks.add(new Callable<ReservationConfirmation>() {
				public ReservationConfirmation call() throws Exception {
					ReservationConfirmation confirmation = null;
					// Only Initializing splits reach the supplier. Any other state apart from
					// Commited yields null.
					if (ActionState.Initializing == reservationDomain.getActionState()) {
						try {
							confirmation = doCommit(reservationDomain, contract);
							reservationDomain.setSupplierConfirmationId(confirmation.getSupplierReservationId());
							reservationDomain.setTotal(new RateDomain(confirmation.getTotal()));
							reservationDomain.setActionState(ActionState.Commited);
							reservationDomain.setResponseProperties(confirmation.getProperties());
							confirmation.setReservationId(reservation.getReservationId());
							reservationDomainDao.persistent(Lists.newArrayList(reservationDomain));
						} catch (Exception e) {
							// The rollback is called for this split and the error is rethrown. A
							// failing doCommit leaves the split Initializing, because Commited is
							// set only after that call returns.
							rollback(reservationDomain.getSplitReservationId(), contract);
							throw e;
						}
					} else if (ActionState.Commited == reservationDomain.getActionState()) {
						confirmation = buildReservationConfirmation(reservationDomain);
					}
					return confirmation;
				}
			});
		}

		List<ReservationConfirmation> confirmations = executeTasks(tasks);
		return mergeConfirmations(confirmations);
	}

	/**
	 * The default step only saves the splits and returns an empty confirmation. Being protected,
	 * it can be overridden by a subclass.
	 */
	protected ReservationConfirmation doInitialize(List<T> reservationDomains, Contract contract) {
		reservationDomainDao.persistent(reservationDomains);
		return new ReservationConfirmation();
	}

	protected ReservationConfirmation doCommit(T reservationDomain, Contract contract) {
		// Converts the stored split back into a Reservation and books it with the COMMIT action
		// type.
		return reservationService.bookReservation(reservationConvertor.toReservation(reservationDomain), contract, ActionType.COMMIT);
	}

	public void rollback(String splitReservationId, Contract contract) {
	}

	@Required
	public void setReservationCheckingService(ReservationCheckService reservationCheckingService) {
		this.reservationCheckingService = reservationCheckingService;
	}

}
