/*
 * Contract for storing a data string with an expiry time and reading data back by uuid.
 */
package com.quasavex.nuke.common.module.sdc;

import org.joda.time.DateTime;

public interface SecurityCenterClient {
	
	String store(String data, DateTime experation);
	
	String get(String uuid);
	
}
