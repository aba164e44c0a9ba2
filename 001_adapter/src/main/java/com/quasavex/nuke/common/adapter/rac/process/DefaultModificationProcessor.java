/*
 * Handles a change to an existing reservation in two phases, each running one task per split
 * reservation and merging the task results into one confirmation. initialize loads the stored
 * domains, splits the incoming reservation and gets an operation list from the operation service.
 * It marks each changed domain Initializing with the operation's target state, then confirms,
 * re-quotes or reuses the stored confirmation for each task. commit reloads the domains and, for
 * each Initializing one, confirms, modifies or cancels its split reservation by that stored state,
 * marking it Commited. commit relies on the action and reservation states that initialize
 * persisted.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.rac.ActionState;
import com.quasavex.nuke.common.adapter.rac.Operation;
import com.quasavex.nuke.common.adapter.rac.OperationService;
import com.quasavex.nuke.common.adapter.rac.ReservationState;
import com.quasavex.nuke.common.adapter.rac.domain.RateDomain;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.domain.RoomStayDomain;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.factory.annotation.Required;

public class DefaultModificationProcessor<T extends ReservationDomain> extends ProcessorTemplate<T> implements ModificationProcessor {

	private ConfirmationProcessor confirmationProcessor;

	private CancellationProcessor cancellationProcessor;

	private OperationService<T> operationService;

	@SuppressWarnings("unchecked")
	public ReservationConfirmation initialize(final Reservation reservation, final Contract contract) {
		List<T> reservationDomains = reservationDomainDao.getReservationDomains(reservation.getReservationId());
		final List<Reservation> reservations = reservationSplitStrategy.split(reservation);
		// Each operation carries an original and a target domain, and its kind selects which
		// branch its task takes.
		final List<Operation> operations = operationService.operations(reservationDomains, reservations);

		List<Callable<ReservationConfirmation>> tasks = Lists.newArrayList();
		for (final Operation operation : operations) {
			final T reservationDomain = (T)operation.getTarget();
			// None operations keep their stored state, so commit will not act on them again.
			if (!Operation.None.equals(operation)) {
				reservationDomain.setActionState(ActionState.Initializing);
				reservationDomain.setReservationState(operation.getState());
			}

			tasks.add(new Callable<ReservationConfirmation>() {
				public ReservationConfirmation call() throws Exception {
					// An unchanged split just echoes the stored original's confirmation and writes
					// nothing.
					if (Operation.None.equals(operation))
						return buildReservationConfirmation((T)operation.getOriginal());

					ReservationConfirmation confirmation = null;
					if (Operation.New.equals(operation)) {
						// A new split takes the parent reservation id before it is handed to the
						// confirmation processor.
						reservationDomain.setReservationId(reservation.getReservationId());
						confirmation = confirmationProcessor.initialize(reservationConvertor.toReservation(reservationDomain), contract);
					} else if (Operation.Modify.equals(operation)) {
						confirmation = doInitialize((T)operation.getOriginal(), (T)operation.getTarget(), contract);
					}
					// A Modify that leaves the rate alone yields the original's confirmation,
					// whose properties are still copied onto the target. The domain is persisted
					// even when no branch produced a confirmation.
					if (confirmation != null) {
						reservationDomain.setResponseProperties(confirmation.getProperties());
					}
					reservationDomainDao.persistent(Lists.newArrayList(reservationDomain));
					return confirmation;
				}
			});
		}

		return mergeConfirmations(executeTasks(tasks));
	}

	public ReservationConfirmation commit(Reservation reservation, final Contract contract) {
		List<T> reservationDomains = reservationDomainDao.getReservationDomains(reservation.getReservationId());
		// The incoming reservation's properties are applied to the loaded domains before any task
		// reads them.
		copyInternalProperties(reservationDomains, reservation.getProperties());

		List<Callable<ReservationConfirmation>> tasks = Lists.newArrayList();
		for (final T reservationDomain : reservationDomains) {
			// Rolled-back domains get no task, so they add no confirmation to the merged result.
			if (ActionState.Rollback == reservationDomain.getActionState())
				continue;
			tasks.add(new Callable<ReservationConfirmation>() {
				public ReservationConfirmation call() throws Exception {
					ReservationConfirmation confirmation = null;
					if (ActionState.Initializing == reservationDomain.getActionState()) {
						if (ReservationState.Confirmed == reservationDomain.getReservationState()) {
							try {
								confirmation = confirmationProcessor.commit(reservationConvertor.toReservation(reservationDomain), contract);
							} catch (Exception e) {
								// On failure the confirmation processor releases the split and the
								// exception is rethrown, so the domain stays Initializing and is
								// not persisted as committed.
								confirmationProcessor.rollback(reservationDomain.getSplitReservationId(), contract);
								throw e;
							}
						} else if (ReservationState.Modified == reservationDomain.getReservationState()) {
							try {
								confirmation = doCommit(reservationDomain, contract);
							} catch (Exception e) {
								// This calls this class's own rollback hook, which a subclass can
								// override.
								rollback(reservationDomain.getSplitReservationId(), contract);
								throw e;
							}
						} else {
							// Any other reservation state cancels the split. No confirmation is
							// produced, so the response fields below stay unchanged.
							cancellationProcessor.cancelSplitReservation(reservationDomain.getSplitReservationId(), contract);
						}
						// The state is reached only when the branch above did not throw.
						reservationDomain.setActionState(ActionState.Commited);
						if (confirmation != null) {
							reservationDomain.setResponseProperties(confirmation.getProperties());
							reservationDomain.setSupplierConfirmationId(confirmation.getSupplierReservationId());
							reservationDomain.setTotal(new RateDomain(confirmation.getTotal()));
							reservationDomain.setResponseProperties(confirmation.getProperties());
						}
						reservationDomainDao.persistent(Lists.newArrayList(reservationDomain));
					} else if (ActionState.Commited == reservationDomain.getActionState()) {
						confirmation = buildReservationConfirmation(reservationDomain);
					}

					// Domains in any other action state yield null.
					return confirmation;
				}
			});
		}

		List<ReservationConfirmation> confirmations = executeTasks(tasks);
		return mergeConfirmations(confirmations);
	}

	public void rollback(String splitReservationId, Contract contract) {
	}

	protected ReservationConfirmation doInitialize(T original, T target, Contract contract) {
		// Only a rate-affecting change is re-initialized. Reusing the original split id keeps the
		// change on the same split booking.
		if (isImpactRate(original, target)) {
			target.setSplitReservationId(original.getSplitReservationId());
			return confirmationProcessor.initialize(reservationConvertor.toReservation(target), contract);
		}
		ReservationConfirmation confirmation = buildReservationConfirmation(original);

		return confirmation;
	}

	/**
	 * The whole modified domain is sent to the reservation service as a modification.
	 */
	protected ReservationConfirmation doCommit(T reservationDomain, Contract contract) {
		return reservationService.modifyReservation(reservationConvertor.toReservation(reservationDomain), contract);
	}

	// the rate changes when the hotel differs or any room stay has no counterpart with the same rate key
	protected boolean isImpactRate(T original, T target) {
		if (!ObjectUtils.equals(original.getHotelCode(), target.getHotelCode()))
			return true;
		if (original.getRoomStays().size() != target.getRoomStays().size())
			return true;
		// Copies are used so that removing matched stays leaves the domains untouched. With
		// original rate keys [A,B] and target [B,A], each key finds and removes a match, giving
		// false. With [A,A] against [A,B], the second A finds only B and returns true.
		List<RoomStayDomain> targetRoomStays = Lists.newArrayList(target.getRoomStays());
		for (Iterator<RoomStayDomain> originalIterator = Lists.newArrayList(original.getRoomStays()).iterator(); originalIterator.hasNext();) {
			RoomStayDomain originalRoomStay = originalIterator.next();
			boolean isExisingOriginalRoomStay = false;
			for (Iterator<RoomStayDomain> targetIterator = targetRoomStays.iterator(); targetIterator.hasNext();) {
				RoomStayDomain targetRoomStay = targetIterator.next();
				if (ObjectUtils.equals(originalRoomStay.getRateKey(), targetRoomStay.getRateKey())) {
					isExisingOriginalRoomStay = true;
					targetIterator.remove();
					originalIterator.remove();
					break;
				}
			}
			if (!isExisingOriginalRoomStay)
				return true;
		}
		return false;
	}

	@Required
	public void setConfirmationProcessor(ConfirmationProcessor confirmationProcessor) {
		this.confirmationProcessor = confirmationProcessor;
	}

	@Required
	public void setCancellationProcessor(CancellationProcessor cancellationProcessor) {
		this.cancellationProcessor = cancellationProcessor;
	}

	@Required
	public void setOperationService(OperationService<T> operationService) {
		this.operationService = operationService;
	}

}
