/*
 * Declares how cached availability becomes room stays for a hotel, either for a check-in date
 * range or for a set of changed room categories.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.server;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * 获取可用房态的转换器
 */
public interface NukeARIRoomStaysTranslator {
	AvailabilityUpdate translate(String hotelCode, Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges);
	AvailabilityUpdate translate(String hotelCode, LocalDate start, LocalDate end);	
}
