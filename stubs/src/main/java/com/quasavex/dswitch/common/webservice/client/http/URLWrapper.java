/* Stand-in for the old dswitch web-service client's URLWrapper, written from its callers in nuke-common. */
package com.quasavex.dswitch.common.webservice.client.http;

public class URLWrapper {
    private final String urlString;
    private final String alias;

    public URLWrapper(String urlString, String alias) {
        this.urlString = urlString;
        this.alias = alias;
    }

    public String getUrlString() {
        return urlString;
    }

    public String getAlias() {
        return alias;
    }
}
