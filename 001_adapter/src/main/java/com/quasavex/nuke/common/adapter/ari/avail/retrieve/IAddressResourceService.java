/*
 * Looks up remote service addresses by supplier, either all of them as a map or the one for a
 * single hotel.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

import java.util.Map;

public interface IAddressResourceService
{

	Map<String, String> getAddresses(String supplierCode);

	String getAddress(String supplierCode, String hotelCode);

}
