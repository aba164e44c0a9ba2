/*
 * Persistence for fetch tasks: the inherited CRUD operations plus reloading an entity's state from
 * the database.
 */
package com.quasavex.nuke.common.adapter.storage3.task.dao;

import com.quasavex.nuke.common.adapter.storage3.task.entity.FetchTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

/**
 * derby fetch task dao interface.
 * 
 */
public interface FetchTaskDao extends CrudDao<FetchTask>  {

	void refresh(FetchTask fetchTask);
	
}
