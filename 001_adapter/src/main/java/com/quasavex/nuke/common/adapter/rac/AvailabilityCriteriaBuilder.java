/*
 * Contract that turns one Reservation into the list of availability criteria to check for it.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.Reservation;

import java.util.List;

public interface AvailabilityCriteriaBuilder {

	List<AvailabilityCriteria> build(Reservation reservation);

}
