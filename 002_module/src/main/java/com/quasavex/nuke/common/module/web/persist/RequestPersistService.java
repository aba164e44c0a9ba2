/*
 * Takes request bodies and query strings, each paired with its request URI, and stores them.
 */
package com.quasavex.nuke.common.module.web.persist;

public interface RequestPersistService {
    public void saveRequestStream (String requestURI, String requestStream);

    public void saveQueryString (String requestURI, String queryString);
}
