/*
 * Static helpers for storage data: they round doubles to scaled BigDecimals, flatten TPA extension
 * key-value lists into a map, and rekey room-category maps into the ari daily-change key type.
 */
package com.quasavex.nuke.common.adapter.storage3v2.utils;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.derbysoft.dswitch.dto.common.KeyValue;
import com.derbysoft.dswitch.dto.common.TPAExtensionsDTO;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class StorageUtils {

    public static final Integer DEFAULT_SCALE = 2;

    public static BigDecimal newBigDecimal(Double amount) {
        return newBigDecimal(amount, DEFAULT_SCALE.intValue());
    }

    /**
     * Uses the double's exact binary value before rounding HALF_UP, so 2.675, stored as
     * 2.67499999..., becomes 2.67, not 2.68; a null amount gives null.
     */
    public static BigDecimal newBigDecimal(Double amount, int scale) {
        if (amount != null) {
            return new BigDecimal(amount).setScale(scale, RoundingMode.HALF_UP);
        }
        return null;
    }

    /**
     * Returns a new mutable map, empty for a null DTO or an empty list; a repeated key keeps its
     * last value.
     */
    public static Map<String, String> toMap(TPAExtensionsDTO tpaExtensionsDTO) {
        Map<String, String> map = Maps.newHashMap();
        if (tpaExtensionsDTO != null && CollectionUtils.isNotEmpty(tpaExtensionsDTO.getElementsList())) {
            for (KeyValue keyValue : tpaExtensionsDTO.getElementsList()) {
                map.put(keyValue.getKey(), keyValue.getValue());
            }
        }
        return map;
    }

    /**
     * Rebuilds each key from its date, room type code and rate plan code, and puts the same value
     * objects into the new map. Empty or null input gives a new empty map. If two source keys
     * produce equal target keys, the entry visited last wins.
     */
    public static <V> Map<com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory, V> convert(Map<DailyRoomCategory, V> sourceMap) {
        if (MapUtils.isEmpty(sourceMap)) {
            return Maps.newHashMap();
        }

        Map<com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory, V> returnMap = Maps.newHashMap();

        Set<Map.Entry<DailyRoomCategory, V>> entries = sourceMap.entrySet();
        for (Map.Entry<DailyRoomCategory, V> entry : entries) {
            DailyRoomCategory dailyRoomCategory = entry.getKey();
            com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory ariDailyRoomCategory = new com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory(dailyRoomCategory.getDate(), dailyRoomCategory.getRoomTypeCode(), dailyRoomCategory.getRatePlanCode());
            returnMap.put(ariDailyRoomCategory, entry.getValue());
        }

        return returnMap;
    }
}
