/*
 * Data access for stored messages: the usual create, read, update and delete operations plus a
 * query for messages still awaiting processing.
 */
package com.quasavex.nuke.common.module.xmlmessage.service;

import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;
import com.quasavex.nuke.common.module.xmlmessage.XMLMessage;

import java.util.List;

public interface XMLMessageDao extends CrudDao<XMLMessage> {
	public List<XMLMessage> findUnprocessedXMLMessages(int maxProcessSize);
}
