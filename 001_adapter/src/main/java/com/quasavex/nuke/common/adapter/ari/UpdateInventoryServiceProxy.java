/*
 * Sends a room InventoryUpdate to the remote service. The update and contract are null-checked,
 * paired in an UpdateInventoryRequest and sent through invoke from AbstractUpdateServiceProxy. No
 * value comes back; faults and service errors surface as exceptions from invoke, and warnings land
 * in the current ServiceContext.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.UpdateInventoryService;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.InventoryUpdate;
import com.quasavex.dswitch.ari.utils.ARIPreconditions;
import com.quasavex.dswitch.ari.wrap.UpdateInventoryRequest;
import com.quasavex.dswitch.common.webservice.client.http.URLWrapper;

public class UpdateInventoryServiceProxy extends AbstractUpdateServiceProxy implements UpdateInventoryService {

    public UpdateInventoryServiceProxy() {
        super();
    }

    /**
     * Copies URL string and alias into the nuke URLWrapper kept by the base class.
     */
    public UpdateInventoryServiceProxy(com.quasavex.dswitch.common.webservice.client.http.URLWrapper urlWrapper) {
        super(new com.quasavex.nuke.common.ws.client.http.URLWrapper(urlWrapper.getUrlString(), urlWrapper.getAlias()));
    }

    public UpdateInventoryServiceProxy(com.quasavex.nuke.common.ws.client.http.URLWrapper urlWrapper) {
        super(urlWrapper);
    }

    /**
     * The reply is dropped once invoke has checked it, so a caller only learns of problems through
     * exceptions.
     */
    @Override
    public void updateInventory(InventoryUpdate inventoryUpdate, Contract contract) {
        ARIPreconditions.checkNotNull(inventoryUpdate, "roomInventoryUpdate");
        ARIPreconditions.checkNotNull(contract, "contract");
        invoke(new UpdateInventoryRequest(inventoryUpdate, contract));
    }

}
