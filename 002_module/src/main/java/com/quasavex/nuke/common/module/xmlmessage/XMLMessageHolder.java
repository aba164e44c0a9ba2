/*
 * Carries one message and its request object through processing, alongside a status string and any
 * exception recorded on the way. The message and request are fixed at construction, while status
 * and exception stay null until set.
 */
package com.quasavex.nuke.common.module.xmlmessage;

/**
 * Holder that hold common processing status info for XMLMessage.
 */
public class XMLMessageHolder {
	private String processStatus;
	private Exception processException;

	private XMLMessage xmlMessage;
	private Object rq;

	public XMLMessageHolder(XMLMessage xmlMessage, Object rq) {
		this.xmlMessage = xmlMessage;
		this.rq = rq;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public Exception getProcessException() {
		return processException;
	}

	public void setProcessException(Exception processException) {
		this.processException = processException;
	}

	public XMLMessage getXmlMessage() {
		return xmlMessage;
	}

	public Object getRq() {
		return rq;
	}
}
