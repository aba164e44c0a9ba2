/*
 * Implements the two extra queries on BaseDaoSupport's current session. A Criteria query reads one
 * group's messages oldest first. A native SQL query lists the distinct group ids in the queue
 * table.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.service;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;
import org.springframework.stereotype.Repository;

@Repository
public class XmlMessageDaoImpl extends BaseDaoSupport<XmlMessage> implements XmlMessageDao {

	@Override
	public List<XmlMessage> findXMLMessagesByGroupId(String groupId, int size) {
		DetachedCriteria criteria = createDetachedCriteria();
		criteria.add(Restrictions.eq("groupId", groupId));
		// Ascending timestamp with first result 0 and max size returns the oldest messages of the
		// group. For size 100, at most 100 messages come back.
		criteria.addOrder(Order.asc("timestamp"));
		Criteria executableCriteria = criteria.getExecutableCriteria(getSession());
		executableCriteria.setFirstResult(0);
		executableCriteria.setMaxResults(size);
		return executableCriteria.list();
	}

	@Override
	public Set<String> getGroupIds() {
		// Distinct values come from the database. addScalar types the column as String before the
		// list is copied into a set.
		List<String> result = getSession().createSQLQuery("select distinct group_id from xml_messages_queue")
								   .addScalar("group_id",StringType.INSTANCE).list();
		return Sets.newHashSet(result);
	}
}
