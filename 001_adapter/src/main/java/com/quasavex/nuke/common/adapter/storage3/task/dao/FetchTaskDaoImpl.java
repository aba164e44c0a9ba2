/*
 * Hibernate DAO for fetch tasks. refresh reloads the given entity's fields from the database
 * through the current session, overwriting unsaved in-memory changes.
 */
package com.quasavex.nuke.common.adapter.storage3.task.dao;

import com.quasavex.nuke.common.adapter.storage3.task.entity.FetchTask;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * derby fetch task dao implements
 * 
 */
@Repository
public class FetchTaskDaoImpl extends BaseDaoSupport<FetchTask> implements FetchTaskDao {

	@Override
	public void refresh(FetchTask fetchTask) {
		super.getSession().refresh(fetchTask);
	}

}
