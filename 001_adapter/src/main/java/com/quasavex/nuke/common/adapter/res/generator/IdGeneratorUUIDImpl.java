/*
 * Builds ids by appending a random UUID to the prefix and upper-casing the whole result, logging
 * each id at debug level.
 */
package com.quasavex.nuke.common.adapter.res.generator;

import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IdGeneratorUUIDImpl implements IdGenerator {
	
	//LOGGER
	private static final Log log = LogFactory.getLog(IdGeneratorUUIDImpl.class);	
	
	@Override
	public String generateId(String prefix) {
		if (prefix == null){
			throw new IllegalArgumentException("the argument 'prefix' is required");
		}
		
		// Upper-casing covers the prefix too, so the prefix "ab" gives "AB" followed by the UUID.
		String id = (prefix + UUID.randomUUID().toString()).toUpperCase();
		
		if (log.isDebugEnabled()){
			log.debug("Id [" + id + "]");
		}
		
		return id;
	}

}
