package com.quasavex.nuke.example.ari.wire;

import com.quasavex.nuke.common.adapter.ari.avail.error.domain.UpdateError;
import com.quasavex.nuke.common.adapter.ari.avail.error.support.UpdateErrorTranslator;

/**
 * The example's channel knows the hotels, room types and rate plans by the supplier's codes: the failed
 * categories are re-sent as they are.
 */
public class SameCodesUpdateErrorTranslator implements UpdateErrorTranslator {

    @Override
    public UpdateError translate(UpdateError updateError) {
        return updateError;
    }
}
