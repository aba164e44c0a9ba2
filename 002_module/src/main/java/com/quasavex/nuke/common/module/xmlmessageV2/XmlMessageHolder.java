/*
 * Wraps one XmlMessage with a request object and a processing status and exception that are set
 * after construction. The carry service writes these fields into a history table row. Its load
 * path rebuilds a holder from that row.
 */
package com.quasavex.nuke.common.module.xmlmessageV2;

public class XmlMessageHolder {
	 public final static String STATUS_PROCESSED = "Processed";
	 public final static String STATUS_EXCEPTION = "Exception";
	 public final static Object EXCEPTION_OBJECT = new Object();
	 /**
	  * Holds one of the STATUS_* values when written by the carry service, and stays null until a
	  * setter is called.
	  */
	 private String processStatus;
	 private Exception processException; 

	 private XmlMessage xmlMessage;
	 /**
	  * Holders rebuilt from a history row get a fresh Object here, because the request is never
	  * written to the table.
	  */
	 private Object rq;
	 
	 public XmlMessageHolder(XmlMessage xmlMessage, Object rq) {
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

	 public XmlMessage getXmlMessage() {
	  return xmlMessage;
	 } 
	 
	 public Object getRq() {
	  return rq;
	 } 
}
