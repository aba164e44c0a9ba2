/*
 * Loads or creates the error record of a hotel and channel pair, and stores changes made to it.
 */
package com.quasavex.nuke.common.adapter.ari.avail.error.service;

import com.quasavex.nuke.common.adapter.ari.avail.error.domain.UpdateError;

public interface UpdateErrorService {

    UpdateError getOrCreateUpdateError(String hotelCode, String channelCode);

    void updateUpdateError(UpdateError updateError);

}
