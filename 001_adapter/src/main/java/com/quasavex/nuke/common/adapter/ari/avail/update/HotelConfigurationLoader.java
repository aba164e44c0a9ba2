/*
 * Contract that returns the HotelConfiguration for a given hotel code.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update;

public interface HotelConfigurationLoader {

	public HotelConfiguration load(String hotelCode);

}
