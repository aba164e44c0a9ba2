/*
 * Records and reads availability change logs. save builds logs from per-date changes for one
 * hotel, findChanges takes a since value per hotel code and returns merged changes per hotel, and
 * clearExpired takes a deadline and a batch size.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.service;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface AvailabilityChangeLogService {

	Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> findChanges(Map<String, Long> lastSnapshotMachineTimeStampSeconds);

	AvailabilityChangeLog getById(Long id);

	List<AvailabilityChangeLog> save(String hotelCode, Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges, boolean stripNoneChanged);

	void clearExpired(DateTime deadline, int clearSizeEachTime);

}
