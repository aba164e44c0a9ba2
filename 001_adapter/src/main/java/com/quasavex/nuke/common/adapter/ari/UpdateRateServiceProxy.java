/*
 * Sends a RateUpdate to the remote service. updateRate null-checks the update and contract, wraps
 * them in an UpdateRateRequest and sends it through invoke from AbstractUpdateServiceProxy.
 * Nothing is returned; errors come back as exceptions from invoke, and warnings are added to the
 * current ServiceContext.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.UpdateRateService;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RateUpdate;
import com.quasavex.dswitch.ari.utils.ARIPreconditions;
import com.quasavex.dswitch.ari.wrap.UpdateRateRequest;
import com.quasavex.dswitch.common.webservice.client.http.URLWrapper;

public class UpdateRateServiceProxy extends AbstractUpdateServiceProxy implements UpdateRateService {

    public UpdateRateServiceProxy() {
        super();
    }

    /**
     * Copies URL string and alias from the dswitch URLWrapper into the nuke type.
     */
    public UpdateRateServiceProxy(com.quasavex.dswitch.common.webservice.client.http.URLWrapper urlWrapper) {
        super(new com.quasavex.nuke.common.ws.client.http.URLWrapper(urlWrapper.getUrlString(), urlWrapper.getAlias()));
    }

    public UpdateRateServiceProxy(com.quasavex.nuke.common.ws.client.http.URLWrapper urlWrapper) {
        super(urlWrapper);
    }

    /**
     * Both arguments are checked here, so a null fails before any HTTP call is made.
     */
    @Override
    public void updateRate(RateUpdate rateUpdate, Contract contract) {
        ARIPreconditions.checkNotNull(rateUpdate, "rateUpdate");
        ARIPreconditions.checkNotNull(contract, "contract");
        invoke(new UpdateRateRequest(rateUpdate, contract));
    }
}
