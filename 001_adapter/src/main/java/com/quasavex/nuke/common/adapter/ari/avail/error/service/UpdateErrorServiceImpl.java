/*
 * Gives access to error records through Hibernate sessions. Each lookup and each first insert
 * opens and closes its own session, so the records returned are detached; changes are written back
 * through saveOrUpdate inside a transaction.
 */
package com.quasavex.nuke.common.adapter.ari.avail.error.service;

import com.quasavex.nuke.common.adapter.ari.avail.error.domain.UpdateError;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.base.Preconditions;

import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class UpdateErrorServiceImpl extends BaseDaoSupport<UpdateError> implements UpdateErrorService {

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public UpdateError getOrCreateUpdateError(String hotelCode, String channelCode) {
        // Runs without a transaction, so a second caller may insert the same pair between this
        // lookup and the save.
        UpdateError updateError = getUpdateError(hotelCode, channelCode);
        if (updateError == null) {
            updateError = new UpdateError();
            updateError.setChannelCode(channelCode);
            updateError.setHotelCode(hotelCode);
            try {
                save(updateError);
            } catch (Exception e) {
                // A failed insert, such as one the unique constraint rejects after a concurrent
                // insert, is answered by reading the row again; if the row is still absent,
                // checkNotNull throws with the insert's message.
                updateError = getUpdateError(hotelCode, channelCode);
                Preconditions.checkNotNull(updateError, "create[UpdateError] failed: " + e.getMessage());
            }
        }

        return updateError;

    }

    @Override
    public void save(UpdateError updateError) {
        // Uses its own session rather than the current one, and closes it even when save throws.
        Session session = getSessionFactory().openSession();
        try {
            session.save(updateError);
        } finally {
            session.close();
        }
    }

    protected UpdateError getUpdateError(String hotelCode, String channelCode) {
        Session session = getSessionFactory().openSession();
        try {
            DetachedCriteria criteria = DetachedCriteria.forClass(UpdateError.class);
            criteria.add(Restrictions.eq("channelCode", channelCode));
            criteria.add(Restrictions.eq("hotelCode", hotelCode));
            // uniqueResult gives null when no row matches; the unique constraint keeps matches to
            // at most one.
            return (UpdateError) criteria.getExecutableCriteria(session).uniqueResult();
        } finally {
            session.close();
        }
    }

    @Override
    @Transactional
    public void updateUpdateError(UpdateError updateError) {
        // Reattaches the detached record and writes it within the transaction.
        saveOrUpdate(updateError);
    }

}
