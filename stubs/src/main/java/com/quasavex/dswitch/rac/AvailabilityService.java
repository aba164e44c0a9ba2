/* Stand-in for the DSwitch RAC library's AvailabilityService, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac;

import com.quasavex.dswitch.rac.model.Availability;
import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.Contract;

public interface AvailabilityService {

    Availability getAvailability(AvailabilityCriteria availabilityCriteria, Contract contract);
}
