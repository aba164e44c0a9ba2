/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.FPLOSInventoryUpdate;

public class UpdateFPLOSInventoryRequest extends Request {

    private FPLOSInventoryUpdate fplosInventoryUpdate;

    public UpdateFPLOSInventoryRequest(FPLOSInventoryUpdate fplosInventoryUpdate, Contract contract) {
        this.fplosInventoryUpdate = fplosInventoryUpdate;
        setContract(contract);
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
