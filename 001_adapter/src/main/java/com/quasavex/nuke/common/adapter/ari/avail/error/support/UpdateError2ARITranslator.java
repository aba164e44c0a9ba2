/*
 * Converts an error record's failed categories into room stays that can be sent again.
 */
package com.quasavex.nuke.common.adapter.ari.avail.error.support;

import com.quasavex.dswitch.ari.model.RoomStay;
import com.quasavex.nuke.common.adapter.ari.avail.error.domain.UpdateError;

import java.util.List;

public interface UpdateError2ARITranslator {

    List<RoomStay> translate(UpdateError updateError);

}
