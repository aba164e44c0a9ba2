/*
 * Merges the replies for split rooms into one. A single reply is returned as it is. With more than
 * one, a new reply is built: the first reply's language code, supplier ids joined by a
 * StringMergeBuilder, comments without duplicates in the order first seen, and properties merged
 * key by key by the handler map. The constructor maps the six amount keys to one
 * BigDecimalPropertyMergeHandler and "cancel.confirmation.id" to a StringPropertyMergeHandler; the
 * setter replaces this map.
 */
package com.quasavex.nuke.common.adapter.res.processer.rad;

import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.nuke.common.adapter.res.processer.merge.BigDecimalPropertyMergeHandler;
import com.quasavex.nuke.common.adapter.res.processer.merge.PropertiesMergeBuilder;
import com.quasavex.nuke.common.adapter.res.processer.merge.PropertyMergeHandler;
import com.quasavex.nuke.common.adapter.res.processer.merge.StringMergeBuilder;
import com.quasavex.nuke.common.adapter.res.processer.merge.StringPropertyMergeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RADResponseMergeServiceImpl implements RADResponseMergeService {

	private static final Log log = LogFactory.getLog(RADResponseMergeServiceImpl.class);

	/**
	 * Shared by every merge call; the builders made in merge only receive a reference to it.
	 */
	private Map<String, PropertyMergeHandler> propertyMergeHandlers = new HashMap<String, PropertyMergeHandler>();

	public RADResponseMergeServiceImpl() {
		BigDecimalPropertyMergeHandler bigDecimalPropertyMergeHandler = new BigDecimalPropertyMergeHandler();
		this.propertyMergeHandlers.put("service.amount", bigDecimalPropertyMergeHandler);
		this.propertyMergeHandlers.put("tax.amount", bigDecimalPropertyMergeHandler);
		this.propertyMergeHandlers.put("total.amount.before.tax", bigDecimalPropertyMergeHandler);
		this.propertyMergeHandlers.put("total.amount.after.tax", bigDecimalPropertyMergeHandler);
		this.propertyMergeHandlers.put("confirm.total.amount.before.tax", bigDecimalPropertyMergeHandler);
		this.propertyMergeHandlers.put("confirm.total.amount.after.tax", bigDecimalPropertyMergeHandler);

		StringPropertyMergeHandler stringPropertyMergeHandler = new StringPropertyMergeHandler();
		// Duplicates are allowed for the only string key configured here,
		// "cancel.confirmation.id".
		stringPropertyMergeHandler.setAllowDuplicate(true);
		this.propertyMergeHandlers.put("cancel.confirmation.id", stringPropertyMergeHandler);
	}

	@Override
	public ReservationNotificationConfirmation merge(List<ReservationNotificationConfirmation> list) {

		// A null or empty list is rejected with IllegalArgumentException.
		if (list == null || list.isEmpty()) {
			throw new IllegalArgumentException("the argument 'list' cannot be empty");
		}
		// The same object is returned, so its properties never pass through the handlers.
		if (list.size() == 1) {
			return list.get(0);
		}
		if (log.isDebugEnabled()) {
			log.debug("merge ReservationNotificationConfirmation size [" + list.size() + "]");
		}

		// Created inside the loop on the first element; the list has at least two entries here, so
		// it is never null after the loop.
		ReservationNotificationConfirmation reservationNotificationConfirmation = null;
		StringMergeBuilder supplierReservationIdMergeBulder = new StringMergeBuilder();
		PropertiesMergeBuilder propertiesMergeBuilder = new PropertiesMergeBuilder();
		propertiesMergeBuilder.setHandlers(this.propertyMergeHandlers);

		// LinkedHashSet drops duplicates and keeps the order first seen; for example ["A","B"] and
		// ["B","C"] give ["A","B","C"].
		Set<String> commentSet = new LinkedHashSet<String>();
		for (ReservationNotificationConfirmation each : list) {
			if (reservationNotificationConfirmation == null) {
				reservationNotificationConfirmation = new ReservationNotificationConfirmation();
				reservationNotificationConfirmation.setLanguageCode(each.getLanguageCode());
			}
			supplierReservationIdMergeBulder.append(each.getSupplierReservationId());
			propertiesMergeBuilder.append(each.getProperties());
			if (each.getComments() != null) {
				commentSet.addAll(each.getComments());
			}
		}

		if (!commentSet.isEmpty()) {
			reservationNotificationConfirmation.setComments(new ArrayList<String>(commentSet));
		}
		reservationNotificationConfirmation.setSupplierReservationId(supplierReservationIdMergeBulder.merge());

		// Properties stay unset when no reply had any.
		if (!propertiesMergeBuilder.isEmpty()) {
			reservationNotificationConfirmation.setProperties(propertiesMergeBuilder.merge());
		}
		return reservationNotificationConfirmation;
	}

	public void setPropertyMergeHandlers(Map<String, PropertyMergeHandler> propertyMergeHandlers) {
		// Rejects null; any other map replaces the defaults as a whole, so keys it leaves out lose
		// their default handlers.
		if (propertyMergeHandlers == null) {
			throw new IllegalArgumentException("the argument 'propertyMergeHandlers' cannot be null");
		}
		this.propertyMergeHandlers = propertyMergeHandlers;
	}
}
