/*
 * Contract that turns a supplier's availability changes, keyed by room category, plus an update
 * type into one AvailabilityUpdate.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update;

import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;

import java.util.Map;

public interface ARIRoomStaysTranslator {

	public AvailabilityUpdate translate(String supplierCode,
			Map<AvailabilityRoomCategory, AvailabilityChange> changes,
			String updateType);

}
