/* Stand-in for the DerbySoft DSwitch Storage API's HotelInventoryChangeRequest, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.InventoryChangeRQ;

public class HotelInventoryChangeRequest extends AbstractRQ {

    private InventoryChangeRQ inventoryChangeRQ;

    public InventoryChangeRQ getInventoryChangeRQ() {
        return inventoryChangeRQ;
    }

    public void setInventoryChangeRQ(InventoryChangeRQ inventoryChangeRQ) {
        this.inventoryChangeRQ = inventoryChangeRQ;
    }
}
