/*
 * Maps one error record to another, used before a retry is built.
 */
package com.quasavex.nuke.common.adapter.ari.avail.error.support;

import com.quasavex.nuke.common.adapter.ari.avail.error.domain.UpdateError;

public interface UpdateErrorTranslator {

    UpdateError translate(UpdateError updateError);

}
