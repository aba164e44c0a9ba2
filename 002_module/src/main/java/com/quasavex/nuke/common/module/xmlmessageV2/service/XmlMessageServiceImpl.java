/*
 * A transactional facade over XmlMessageDao. Each method runs in a transaction, is marked for
 * duration tracking, and then delegates. The list methods loop over single-item DAO calls, so a
 * whole batch shares one transaction.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.service;

import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class XmlMessageServiceImpl implements XmlMessageService {
	 
	/**
	 * Set only through setXmlMessageDao. Every method needs it to be set first.
	 */
	private XmlMessageDao xmlMessageDao; 
	 
	@Override 
	@PerfDuration(action="query",target="Mysql")
	@Transactional
	public List<XmlMessage> findXmlMessages(String groupId, int size) {
		return xmlMessageDao.findXMLMessagesByGroupId(groupId, size);
	}

	@Override 
	@PerfDuration(action="persist",target="Mysql")
	@Transactional
	public void deleteXmlMessages(List<XmlMessage> xmlMessages) {
		// Deletes one entity at a time inside the surrounding transaction. An empty list does
		// nothing.
		for (XmlMessage xmlMessage : xmlMessages) {
			xmlMessageDao.delete(xmlMessage);
		}
	}

	@Override
	@PerfDuration(action="persist",target="Mysql")
	@Transactional
	public void saveXmlMessages(List<XmlMessage> xmlMessages) {
		// Saves each message in list order within the same transaction.
		for (XmlMessage xmlMessage : xmlMessages) {
			xmlMessageDao.save(xmlMessage);
		}
	}

	@Override
	@PerfDuration(action="persist",target="Mysql")
	@Transactional
	public void saveXmlMessage(XmlMessage xmlMessage) {
		xmlMessageDao.save(xmlMessage);
	}
	
	@Override
	@PerfDuration(action="query",target="Mysql")
	@Transactional
	public Set<String> getGroupIds() {  
		return xmlMessageDao.getGroupIds();
	}
	 
	public void setXmlMessageDao(XmlMessageDao xmlMessageDao) {
		this.xmlMessageDao = xmlMessageDao;
	}
	
}
