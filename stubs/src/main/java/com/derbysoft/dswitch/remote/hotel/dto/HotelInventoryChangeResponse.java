/* Stand-in for the DerbySoft DSwitch Storage API's HotelInventoryChangeResponse, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.InventoryChangeRS;

public class HotelInventoryChangeResponse extends AbstractRS {

    private InventoryChangeRS inventoryChangeRS;

    public InventoryChangeRS getInventoryChangeRS() {
        return inventoryChangeRS;
    }

    public void setInventoryChangeRS(InventoryChangeRS inventoryChangeRS) {
        this.inventoryChangeRS = inventoryChangeRS;
    }
}
