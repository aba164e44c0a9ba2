/* Stand-in for the nuke ARI service API, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;

public interface UpdateAvailabilityService {

    void updateAvailability(AvailabilityUpdate availabilityUpdate, Contract contract);
}
