/* Stand-in for the DSwitch ARI service API, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari;

import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.FPLOSInventoryUpdate;

public interface UpdateFPLOSInventoryService {

    void updateFPLOSInventory(FPLOSInventoryUpdate fplosInventoryUpdate, Contract contract);
}
