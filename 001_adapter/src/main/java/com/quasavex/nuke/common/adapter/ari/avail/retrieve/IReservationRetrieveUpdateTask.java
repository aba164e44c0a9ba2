/*
 * A retrieve-update task that also carries a reservation identifier.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

public interface IReservationRetrieveUpdateTask extends IRetrieveUpdateTask 
{

	String getReservationId();

}
