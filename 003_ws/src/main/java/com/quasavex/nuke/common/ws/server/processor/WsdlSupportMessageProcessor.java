/*
 * Adds a WSDL path property to the message processor and leaves dispatching unchanged.
 */
package com.quasavex.nuke.common.ws.server.processor;

public class WsdlSupportMessageProcessor extends MessageProcessor {
	private String wsdlPath;

	public String getWsdlPath() {
		return wsdlPath;
	}

	public void setWsdlPath(String wsdlPath) {
		this.wsdlPath = wsdlPath;
	}
}
