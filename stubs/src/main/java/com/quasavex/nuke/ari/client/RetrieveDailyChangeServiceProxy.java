/* Stand-in for the nuke ARI client proxies, written from their callers in nuke-common. */
package com.quasavex.nuke.ari.client;

import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.wrap.GetDailyChangeRequest;
import com.quasavex.nuke.ari.wrap.GetDailyChangeResponse;

public class RetrieveDailyChangeServiceProxy extends AbstractServiceProxy {

    public DailyUpdate getDailyChange(RetrieveChangeCriteria criteria, Contract contract) {
        return ((GetDailyChangeResponse) send(new GetDailyChangeRequest(criteria), contract)).getDailyUpdate();
    }
}
