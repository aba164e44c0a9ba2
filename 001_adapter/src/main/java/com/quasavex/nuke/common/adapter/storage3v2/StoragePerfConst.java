/*
 * String constants naming performance-measurement dimensions for storage work, grouped in nested
 * interfaces as targets, actions, parameter keys and operation names. Nested interface fields are
 * implicitly public, static and final, so they are referenced as StoragePerfConst.Action.FETCH and
 * so on.
 */
package com.quasavex.nuke.common.adapter.storage3v2;

public interface StoragePerfConst {

    /**
     * Target values mix spellings, for example "DailyCache" and "Daily2Avail".
     */
    interface Target {

        String STORAGE = "Storage";
        String CHANGE_RS = "ChangeRS";
        String Daily_Cache = "DailyCache";
        String Daily_TO_AVAIL = "Daily2Avail";

    }

    interface Action {

        String CONVERT = "convert";
        String COMPARE = "compare";
        String FETCH = "fetch";
        String SYNC = "sync";

    }

    /**
     * Dotted lower-case keys such as "retrieve.type" and "room.cnt", as opposed to the capitalized
     * values of the other groups.
     */
    interface Parameter {

        String HOTEL = "hotel";
        String TYPE = "type";

        String RETRIEVE_TYPE = "retrieve.type";

        String START = "start";
        String END = "end";

        String TIMESTAMP = "timestamp";
        String RESPONSE_TIMESTAMP = "response.timestamp";

        String CHANGE = "change";
        String SINGLE_DAILY_UPDATES = "single.daily.updates";

        String ROOM_COUNT = "room.cnt";
        String ROOM_STAY_COUNT = "room.stay.cnt";
        String AVAIL_SOURCE = "avail.source";

        String RETRIEVE_HOTEL_CNT = "retrieve.hotel.cnt";
        String RETRIEVE_SINCE = "retrieve.since";
    }

    /**
     * Operation names written in capitalized word form.
     */
    interface Operation {
        String RETRIEVE_HOTEL_CHANGE = "RetrieveHotelChange";

        String ORIGINAL_RETRIEVE_DAILY_CHANGES = "OriginalRetrieveDailyChanges";
        String ORIGINAL_RETRIEVE_DAILY_CHANGE = "OriginalRetrieveDailyChange";
    }

}
