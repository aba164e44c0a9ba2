/*
 * Makes random UUID strings in upper case, 36 characters including hyphens.
 */
package com.quasavex.nuke.common.adapter.storage3v2.utils;

import java.util.UUID;

public class UUIDGenerator {

    public String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
