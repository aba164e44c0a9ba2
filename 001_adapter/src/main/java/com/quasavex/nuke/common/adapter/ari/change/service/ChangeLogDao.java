/*
 * Declares the data access contract for change log rows on top of CrudDao. One lookup returns full
 * entities; the others return objects with only a few columns filled.
 */
package com.quasavex.nuke.common.adapter.ari.change.service;

import com.quasavex.nuke.common.adapter.ari.change.ChangeLog;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

public interface ChangeLogDao extends CrudDao<ChangeLog> {

	/**
	 * 获取某一段时间之后的变更日志
	 * 
	 * @param sinceTimeStamp 返回sinceTimeStamp之后的变更日志
	 */
	public List<ChangeLog> findChanges( Long sinceTimeStamp );

	/* 
	 * 用本地查询
	 * 
	 * Get id, hotel_code, change_datetime
	 * 
	 */
	public List<ChangeLog> findChangesIgnoreDetails( Long sinceTimeStamp );

	/**
	 * Returns at most returnSize rows dated strictly before the given time, each carrying only its
	 * id.
	 */
	public List<ChangeLog> findChangesIgnoreDetailsBeforeTimestamp( Long sinceTimeStamp, int returnSize );
}
