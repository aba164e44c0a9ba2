/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.InventoryUpdate;

public class UpdateInventoryRequest extends Request {

    private InventoryUpdate inventoryUpdate;

    public UpdateInventoryRequest(InventoryUpdate inventoryUpdate, Contract contract) {
        this.inventoryUpdate = inventoryUpdate;
        setContract(contract);
    }

    public InventoryUpdate getInventoryUpdate() {
        return inventoryUpdate;
    }

    @Override
    public String getHotelCode() {
        return null;
    }

    @Override
    public UpdateResponse createResponse() {
        return answer(new UpdateResponse());
    }
}
