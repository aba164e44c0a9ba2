/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.DailyUpdate;

public class GetDailyChangeResponse extends Response {

    private DailyUpdate dailyUpdate;

    public DailyUpdate getDailyUpdate() {
        return dailyUpdate;
    }

    public void setDailyUpdate(DailyUpdate dailyUpdate) {
        this.dailyUpdate = dailyUpdate;
    }
}
