/*
 * Lists channel codes and looks up a hotel's HotelSetting by code.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service;

import java.util.Set;

public interface HotelSettingService {

    Set<String> listChannelCodes();

    HotelSetting getHotelSetting(String hotelCode);
}
