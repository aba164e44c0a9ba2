/*
 * Cancels every stored split of a reservation and folds the per-split results into one
 * confirmation. cancel loads the splits and wraps each in a task that calls the reservation
 * service through cancelSplitReservation, marks the split Cancelled and Commited, and saves it.
 * All tasks go to the template's executeTasks. The results then pass through merge, which drops
 * nulls, de-duplicates comments and combines properties with the merge service.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.nuke.common.adapter.rac.ActionState;
import com.quasavex.nuke.common.adapter.rac.ReservationState;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;

public class DefaultCancellationProcessor<T extends ReservationDomain> extends ProcessorTemplate<T> implements CancellationProcessor {

	/**
	 * With this default, repeated cancel.confirmation.id values from several splits are joined,
	 * not overwritten; setPropertiesMergeService replaces this.
	 */
	private PropertiesMergeService propertiesMergeService = new DefaultPropertiesMergeService(Sets.newHashSet("cancel.confirmation.id"));

	public CancelConfirmation cancel(String reservationId, final Contract contract) {
		List<Callable<CancelConfirmation>> tasks = Lists.newArrayList();
		List<T> reservationDomains = reservationDomainDao.getReservationDomains(reservationId);
		for (final T reservationDomain : reservationDomains) {
			tasks.add(new Callable<CancelConfirmation>() {
				public CancelConfirmation call() throws Exception {
					CancelConfirmation confirmation = null;
					// Splits already Cancelled but not Commited are still returned by the query;
					// they are skipped here and yield null, which merge ignores.
					if (ReservationState.Cancelled != reservationDomain.getReservationState()) {
						confirmation = cancelSplitReservation(reservationDomain.getSplitReservationId(), contract);
						// The state changes only after the service call returns, so a failed
						// cancellation leaves the stored split unchanged.
						reservationDomain.setReservationState(ReservationState.Cancelled);
						reservationDomain.setActionState(ActionState.Commited);
						reservationDomain.setResponseProperties(confirmation.getProperties());
						reservationDomainDao.persistent(Lists.newArrayList(reservationDomain));
					}
					return confirmation;
				}
			});
		}
		List<CancelConfirmation> confirmations = executeTasks(tasks);
		return merge(confirmations);
	}

	public CancelConfirmation cancelSplitReservation(String splitReservationId, Contract contract) {
		return reservationService.cancelReservation(splitReservationId, contract);
	}

	protected CancelConfirmation merge(List<CancelConfirmation> confirmations) {
		CancelConfirmation confirmation = new CancelConfirmation();
		List<Properties> properties = Lists.newArrayList();
		for (CancelConfirmation each : confirmations) {
			if (each == null)
				continue;
			properties.add(each.getProperties());
			if (CollectionUtils.isNotEmpty(each.getComments())) {
				// The first non-empty comment list is taken as is, and later lists are unioned in
				// first-seen order: [a, b] then [b, c] gives [a, b, c].
				if (CollectionUtils.isEmpty(confirmation.getComments())) {
					confirmation.setComments(each.getComments());
				} else {
					Set<String> comments = Sets.newLinkedHashSet(confirmation.getComments());
					comments.addAll(each.getComments());
					confirmation.setComments(Lists.newArrayList(comments));
				}
			}
		}
		confirmation.setProperties(propertiesMergeService.merge(properties));
		return confirmation;
	}

	public void setPropertiesMergeService(PropertiesMergeService propertiesMergeService) {
		this.propertiesMergeService = propertiesMergeService;
	}

}
