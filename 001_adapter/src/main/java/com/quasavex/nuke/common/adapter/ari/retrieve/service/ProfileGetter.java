/*
 * Looks up profile objects for hotel codes grouped by supplier, returned keyed by supplier then
 * hotel.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.google.common.collect.Multimap;

import java.util.Map;

public interface ProfileGetter {

    Map<String, Map<String, Object>> getProfiles(Multimap<String, String> hotelCodes);

}
