/*
 * Cache maintenance: drop entries for one hotel or for all, and list keys.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import java.util.Set;

public interface CacheOperation {

    void invalidate(String hotelCode);

    void invalidateAll();

    Set<String> getCacheKeys();

}
