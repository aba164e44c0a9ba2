/*
 * Hook called once a processed message has been copied into its history table, with that table's
 * name and the new row's generated id.
 */
package com.quasavex.nuke.common.module.xmlmessage.service;

import com.quasavex.nuke.common.module.xmlmessage.XMLMessage;

public interface XMLMessageHistoryProcessor {

	void processAfterXMLMessageMoveToNewTable(XMLMessage xmlMessage, String historyTableName, Number historyTableRecordId);

}
