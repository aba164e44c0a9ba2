/*
 * Contract converting one hotel's change response of type ChangeRS into StorageDaily values keyed
 * by DailyRoomCategory.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;

import java.util.Map;

public interface DailyChangeConvertor<ChangeRS> {

    Map<DailyRoomCategory, StorageDaily> convert(String hotelCode,ChangeRS changeResponse);

}
