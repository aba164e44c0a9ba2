/*
 * Creates the prepared group that prepareGroup sets up once for each processed group.
 */
package com.quasavex.nuke.common.adapter.res.template;

public interface PreparedHotelReservationGroupFactory {
	PreparedHotelReservationGroup createPreparedHotelReservationGroup();
}
