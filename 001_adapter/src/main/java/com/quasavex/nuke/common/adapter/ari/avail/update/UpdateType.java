/*
 * String constants for update types; RetrieveNotificationServlet matches task types against
 * UPDATE_TYPE_CHANGE.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update;

public class UpdateType {

	public static final String UPDATE_TYPE_ALL = "All";

	public static final String UPDATE_TYPE_RATE_CHANGE_INVENTORY_ALL = "RateChangeInventoryAll";
	
	public static final String UPDATE_TYPE_CHANGE = "Change";
	
	public static final String UPDATE_TYPE_IGNORE = "Ignore";
	
}
