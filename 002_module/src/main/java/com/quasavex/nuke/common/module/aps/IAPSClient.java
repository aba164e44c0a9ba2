package com.quasavex.nuke.common.module.aps;

import java.util.Map;

/**
 * Client of the address/position service (APS): key -> address.
 */
public interface IAPSClient {

    void setUrl(String url);

    /**
     * @return the position stored under the key, null if none
     */
    String getSinglePosition(String key);

    /**
     * @return every position whose key starts with the prefix, by key
     */
    Map<String, String> getPositions(String keyPrefix);
}
