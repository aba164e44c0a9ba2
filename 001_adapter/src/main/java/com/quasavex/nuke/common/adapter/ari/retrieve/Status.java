/*
 * Update task states; UpdateTaskDao moves Processing and Checking tasks to Timeout.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

public enum Status {

    Pending,

    Processing,

    Success,

    Fail,
    
    Timeout,
    
    Ignore,
    
    Checking
}
