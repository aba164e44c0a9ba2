/*
 * Hibernate CRUD access to queued XmlMessage entities, plus reading a group's oldest messages and
 * listing the groups present.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.service;

import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;

import java.util.List;
import java.util.Set;

public interface XmlMessageDao extends  CrudDao<XmlMessage> {

	List<XmlMessage> findXMLMessagesByGroupId(String groupId,int size);

	Set<String> getGroupIds();
}
