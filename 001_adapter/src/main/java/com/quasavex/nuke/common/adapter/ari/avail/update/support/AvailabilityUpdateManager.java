/*
 * Contract for submitting one stored availability update task for sending.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.support;

import com.quasavex.nuke.common.adapter.ari.avail.update.domain.UpdateAvailabilityTask;

public interface AvailabilityUpdateManager {

    void submitUpdate(UpdateAvailabilityTask updateAvailabilityTask);

}
