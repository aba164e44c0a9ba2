/*
 * The three kinds a retrieve task can report through getRetrieveType.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

public enum RetrieveType {
    OldAvailability,
    Availability,
    Daily
}
