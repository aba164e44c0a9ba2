/*
 * The contract for penalty deadlines that can be combined through merge.
 */
package com.quasavex.nuke.common.adapter.model.policy;

public interface Deadline {

    /**
     * Merge two deadline
     */
    Deadline merge(Deadline deadline);

}
