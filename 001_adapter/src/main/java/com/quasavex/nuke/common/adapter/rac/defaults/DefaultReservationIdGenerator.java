/*
 * Issues reservation ids built from the injected prefix plus a random UUID, upper-cased as a
 * whole, so the UUID's hex letters become capitals too.
 */
package com.quasavex.nuke.common.adapter.rac.defaults;

import com.quasavex.nuke.common.adapter.rac.ReservationIdGenerator;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;

public class DefaultReservationIdGenerator implements ReservationIdGenerator {
	private String prefix;
	
	@Override
	public String generate() {
		return StringUtils.upperCase(prefix + UUID.randomUUID().toString());
	}
	
	@Required
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
