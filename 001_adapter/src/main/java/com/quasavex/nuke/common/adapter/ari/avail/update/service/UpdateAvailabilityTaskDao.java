/*
 * Persistence contract for UpdateAvailabilityTask records; every operation comes from CrudDao and
 * none are added here.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.service;

import com.quasavex.nuke.common.adapter.ari.avail.update.domain.UpdateAvailabilityTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

public interface UpdateAvailabilityTaskDao extends CrudDao<UpdateAvailabilityTask> {

}
