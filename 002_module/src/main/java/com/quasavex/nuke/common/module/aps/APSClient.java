/*
 * Thin JSON-RPC client: each call wraps the current url and the fixed alias in a URLWrapper,
 * invokes the named remote method with one argument and casts the reply.
 */
package com.quasavex.nuke.common.module.aps;

import com.quasavex.nuke.common.ws.client.JSONRPCClient;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.util.Map;

/**
 * JSON-RPC client of the address/position service (methods getSinglePosition and getPositions, alias "aps").
 */
public class APSClient implements IAPSClient {

    private static final String ALIAS = "aps";

    private JSONRPCClient jsonrpcClient = new JSONRPCClient();

    /**
     * The url must be set before either lookup; it is read on every call, so a change applies to
     * the next request.
     */
    private String url;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getSinglePosition(String key) {
        return (String) jsonrpcClient.service(new URLWrapper(url, ALIAS), "getSinglePosition", new Object[] { key });
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> getPositions(String keyPrefix) {
        // The unchecked cast does not check entry types; a reply of the wrong shape fails only
        // when its entries are read.
        return (Map<String, String>) jsonrpcClient.service(new URLWrapper(url, ALIAS), "getPositions", new Object[] { keyPrefix });
    }
}
