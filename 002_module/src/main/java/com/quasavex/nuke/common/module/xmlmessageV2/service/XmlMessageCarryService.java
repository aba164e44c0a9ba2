/*
 * Contract for copying message holders into per-day history tables, reading one row back by uuid,
 * and dropping history tables older than a given number of days.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.service;

import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessageHolder;

import java.util.List;

public interface XmlMessageCarryService {
	 XmlMessageHolder load(String tableName,String messageId);
	 void carry(final List<XmlMessageHolder> xmlMessageHolders);
	 void dropHistoryTables(int maxDays);
}
