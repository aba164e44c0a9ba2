package com.quasavex.nuke.common.module.xmlmessage.service;

import com.quasavex.nuke.common.module.xmlmessage.XMLMessage;

import java.util.List;

public interface XMLMessageService {
	/**
	 * Loads up to maxProcessSize waiting messages, oldest first.
	 */
	public List<XMLMessage> loadXMLMessages(int maxProcessSize);

	/**
	 * Update processed xml message and move it to new daily table.
	 * 
	 * @param xmlMessages
	 */
	public void updateXMLMessages(List<XMLMessage> xmlMessages);

	/**
	 * Drops dated history tables older than maxHistoryDays.
	 */
	void dropXMLMessageHistory(int maxHistoryDays);

	void saveXMLMessage(XMLMessage xmlMessage);
}
