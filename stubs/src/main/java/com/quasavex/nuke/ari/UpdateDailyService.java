/* Stand-in for the nuke ARI service API, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;

public interface UpdateDailyService {

    void updateDaily(DailyUpdate dailyUpdate, Contract contract);
}
