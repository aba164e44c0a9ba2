/*
 * Loads the batch of messages still awaiting processing through a Hibernate criteria query run on
 * the current session.
 */
package com.quasavex.nuke.common.module.xmlmessage.service;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.quasavex.nuke.common.module.xmlmessage.XMLMessage;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class XMLMessageDaoImpl extends BaseDaoSupport<XMLMessage> implements XMLMessageDao {

	@Override
	public List<XMLMessage> findUnprocessedXMLMessages(int maxProcessSize) {
		final DetachedCriteria criteria = createDetachedCriteria();
		// Processing status should be waiting.
		criteria.add(Restrictions.eq("processStatus", "Waiting"));
		// Messages that arrive earlier should be processed earlier.
		criteria.addOrder(Order.asc("timestamp"));
		// Binds the detached criteria to the session so that paging can be applied.
		Criteria criteriaResultList = criteria.getExecutableCriteria(this.getSession());
		criteriaResultList.setFirstResult(0);
		// Caps the batch at maxProcessSize rows starting from the first, so callers get at most
		// that many of the oldest waiting messages.
		criteriaResultList.setMaxResults(maxProcessSize);
		return (List<XMLMessage>) criteriaResultList.list();
	}
}
