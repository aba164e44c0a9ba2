package com.quasavex.nuke.common.module.groovy;

import java.io.InputStream;
import java.io.Reader;

/**
 * Store and read resources (text, bytes, JSON objects) by path, for scripts.
 */
public interface IResourceService {

    void put(String path, String contentType, Reader reader, String charset);

    void put(String path, String contentType, InputStream inputStream);

    /**
     * Stores the object as JSON at the path, for getAsObject to read back.
     */
    void putAsJSON(String path, Object object);

    InputStream getAsStream(String path);

    Object getAsObject(String path);
}
