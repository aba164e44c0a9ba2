/*
 * Service contract for reading, saving and deleting queued XML messages and listing their group
 * ids.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.service;

import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;

import java.util.List;
import java.util.Set;

public interface XmlMessageService {
	List<XmlMessage> findXmlMessages(String groupId, int size);
	void deleteXmlMessages(List<XmlMessage> xmlMessages);
	void saveXmlMessages(List<XmlMessage> xmlMessages);
	void saveXmlMessage(XmlMessage xmlMessage);
	Set<String> getGroupIds();
}
