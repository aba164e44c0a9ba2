/* Stand-in for the DSwitch ARI service API, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari;

import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;

public interface UpdateAvailabilityService {

    void updateAvailability(AvailabilityUpdate availabilityUpdate, Contract contract);
}
