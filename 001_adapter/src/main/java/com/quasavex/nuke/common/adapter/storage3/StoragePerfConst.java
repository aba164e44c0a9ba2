/*
 * Groups string constants by category: targets, operations, parameters and actions. Callers refer
 * to them as, for example, Target.STORAGE or Action.SYNC. Each interface field is implicitly
 * public, static and final.
 */
package com.quasavex.nuke.common.adapter.storage3;

public interface StoragePerfConst {
    interface Target {
        String STORAGE = "Storage";
        String CHANGE_RS = "ChangeRS";
        String Daily_Cache = "DailyCache";
        String Daily_TO_AVAIL = "Daily2Avail";
    }

    interface Operation {
        String FETCH_AND_SYNC_CHANGE = "FetchAndSyncChange";
    }

    interface Parameter {
        String FETCH_TYPE = "fetch.type";
    }

    interface Action {
        String CONVERT = "convert";
        String COMPARE = "compare";
        String MERGE = "merge";
        String SYNC = "sync";
    }
}
