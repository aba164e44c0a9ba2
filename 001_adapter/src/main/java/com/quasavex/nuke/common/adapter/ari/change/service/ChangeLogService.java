package com.quasavex.nuke.common.adapter.ari.change.service;

import com.quasavex.nuke.common.adapter.ari.change.ChangeLog;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * The database implementation reads and writes change logs directly. The cache implementation
 * hands saving and clearing to another ChangeLogService and reads full change logs through the
 * cache.
 */
public interface ChangeLogService {

	/**
	 * 
	 * 查询每个酒店上一次查询后的最新变更
	 * 
	 * @param sinceByHotel 查询map，Key为酒店的代码，值为该酒店上一次查询的时间戳，变更日志中在该时间戳之后的均会返回
	 * @return 最新的变更日志map, key为酒店的代码, 值为汇总各个酒店主动变更消息于一体的变更日志
	 */	public Map<String, ChangeLog> findChanges( Map<String, Long> sinceByHotel );

	/**
	 * 在酒店数据变更触发时，保存该变更日志
	 * 
	 * @param changeLog 需要保存的变更消息
	 */
	public void saveChangeLog( ChangeLog changeLog );

	/**
	 * 清除到期的Change
	 * 
	 * @param datetime 清除该时间之前的变更
	 * @param clearSize 最多清除的数量
	 */
	public void clearExpired( DateTime datetime, int clearSize );

}
