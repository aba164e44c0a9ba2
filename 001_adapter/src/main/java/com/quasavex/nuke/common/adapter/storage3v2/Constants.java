/*
 * String constants grouped as retrieve types, data types, processing statuses and a default fee
 * type code; as interface fields they are implicitly public, static and final.
 */
package com.quasavex.nuke.common.adapter.storage3v2;

public interface Constants {
	//Retrieve type
	String RETRIEVE_TYPE_ALL = "All";
	String RETRIEVE_TYPE_CHANGE = "Change";
	
	//Data type
	String TYPE_AVAIL = "Avail";
	String TYPE_RATE = "Rate";
	String TYPE_INVENTORY = "Inventory";
	
	//Status
	String STATUS_PENDING = "Pending";
	String STATUS_PROCESSING = "Processing";
	String STATUS_SUCCESS = "Success";
	String STATUS_FAIL = "Fail";
	
	//Default Value
	String FEE_TYPE_CODE_UNKNOWN = "UNKNOWN";
}
