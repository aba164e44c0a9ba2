package com.quasavex.nuke.common.module.xmlmessageV2.support;

/**
 * Handle grouped xml messages.
 */
public interface XmlMessageHandler {
	/**
	 * When message handled, necessary statistic information should be
	 * generated
	 * 
	 * @param groupId
	 *            message group
	 */
	public void handle(String groupId, int size);
}
