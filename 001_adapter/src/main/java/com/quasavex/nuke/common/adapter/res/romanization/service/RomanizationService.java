/*
 * Declares in-place steps for RAD and RAC reservations, which the adapters call before delegating,
 * plus a map-to-map conversion chosen by a type string that may throw.
 */
package com.quasavex.nuke.common.adapter.res.romanization.service;

import com.quasavex.dswitch.rad.model.Reservation;

import java.util.Map;

/**
 * Provide romanization capability for RAD and RAC reservations.
 * 
 */
public interface RomanizationService {

	void romanizIfNecessary(Reservation rad);

	void romanizIfNecessary(com.quasavex.dswitch.rac.model.Reservation rac);

	public Map<String, String> romanization(Map<String, String> source, String type) throws Exception;

}
