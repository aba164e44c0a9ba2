/* Stand-in for the nuke ARI client proxies, written from their callers in nuke-common. */
package com.quasavex.nuke.ari.client;

import com.quasavex.nuke.ari.ServiceClient;
import com.quasavex.nuke.ari.ServiceInvocationException;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.wrap.Request;
import com.quasavex.nuke.ari.wrap.Response;

import java.util.UUID;

/**
 * Sends a request with its contract and a new token to the url through the service client; a checked
 * failure (I/O) comes back as a ServiceInvocationException.
 */
public abstract class AbstractServiceProxy {

    private ServiceClient serviceClient;
    private String url;

    protected Response send(Request request, Contract contract) {
        request.setContract(contract);
        request.setToken(UUID.randomUUID().toString());
        try {
            return serviceClient.send(url, request);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceInvocationException(url, request.getClass().getSimpleName(), e);
        }
    }

    public void setServiceClient(ServiceClient serviceClient) {
        this.serviceClient = serviceClient;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
