/* Stand-in for the DSwitch ARI service API, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari;

import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.InventoryUpdate;

public interface UpdateInventoryService {

    void updateInventory(InventoryUpdate inventoryUpdate, Contract contract);
}
