/*
 * Sends a FPLOSInventoryUpdate to the remote service. updateFPLOSInventory checks both arguments
 * for null, wraps them in one UpdateFPLOSInventoryRequest and passes it to invoke from
 * AbstractUpdateServiceProxy. The call returns nothing; errors arrive as the exceptions invoke
 * throws, and warnings are added to the current ServiceContext.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.UpdateFPLOSInventoryService;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.FPLOSInventoryUpdate;
import com.quasavex.dswitch.ari.utils.ARIPreconditions;
import com.quasavex.dswitch.ari.wrap.UpdateFPLOSInventoryRequest;
import com.quasavex.dswitch.common.webservice.client.http.URLWrapper;

public class UpdateFPLOSInventoryServiceProxy extends AbstractUpdateServiceProxy implements UpdateFPLOSInventoryService {

    public UpdateFPLOSInventoryServiceProxy() {
        super();
    }

    /**
     * Builds the nuke URLWrapper from the dswitch one's URL string and alias.
     */
    public UpdateFPLOSInventoryServiceProxy(com.quasavex.dswitch.common.webservice.client.http.URLWrapper urlWrapper) {
        super(new com.quasavex.nuke.common.ws.client.http.URLWrapper(urlWrapper.getUrlString(), urlWrapper.getAlias()));
    }

    public UpdateFPLOSInventoryServiceProxy(com.quasavex.nuke.common.ws.client.http.URLWrapper urlWrapper) {
        super(urlWrapper);
    }

    /**
     * The contract's channel and supplier codes become HTTP headers in doInvoke, so both arguments
     * are required before anything is sent.
     */
    @Override
    public void updateFPLOSInventory(
        FPLOSInventoryUpdate inventoryUpdate,
        Contract contract) {
        ARIPreconditions.checkNotNull(inventoryUpdate, "fplosInventoryUpdate");
        ARIPreconditions.checkNotNull(contract, "contract");
        invoke(new UpdateFPLOSInventoryRequest(inventoryUpdate, contract));
    }

}
