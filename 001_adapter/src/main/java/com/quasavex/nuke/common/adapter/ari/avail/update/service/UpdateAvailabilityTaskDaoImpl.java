/*
 * Spring repository for UpdateAvailabilityTask records that declares no methods of its own, so the
 * DAO operations it must provide come from BaseDaoSupport typed to UpdateAvailabilityTask.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.service;

import com.quasavex.nuke.common.adapter.ari.avail.update.domain.UpdateAvailabilityTask;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class UpdateAvailabilityTaskDaoImpl extends BaseDaoSupport<UpdateAvailabilityTask> implements
		UpdateAvailabilityTaskDao {

}
