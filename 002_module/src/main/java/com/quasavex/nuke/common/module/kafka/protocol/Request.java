/*
 * Base of every request type. Subclasses supply the API key and version, while the correlation id
 * and client id are shared setters. correlationId is boxed, so it stays null until set.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

/**
 * Common header of a request: ApiKey, ApiVersion, CorrelationId and ClientId.
 */
public abstract class Request {

    private Integer correlationId;

    private String clientId;

    public abstract Short getApiKey();

    public abstract Short getApiVersion();

    public Integer getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(int correlationId) {
        this.correlationId = correlationId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
