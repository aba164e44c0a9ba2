/*
 * Turns a thrown error into a header-less SoapEnvelope carrying a SOAP 1.1 fault in its body.
 */
package com.quasavex.nuke.common.ws.soap.support;

import com.quasavex.nuke.common.ws.serializer.UnmarshalException;
import com.quasavex.nuke.common.ws.server.ErrorConvertor;
import com.quasavex.nuke.common.ws.soap.Soap11Fault;
import com.quasavex.nuke.common.ws.soap.SoapEnvelope;

public class SOAPErrorConvertor implements ErrorConvertor{

	/**
	 * Returns a SOAP envelope with SOAP BODY that contains SOAPFault.
	 * SOAP 1.1 - based fault will be returned.
	 */
	@Override
	public Object convertToError(Throwable e) {
		Soap11Fault soapFault = new Soap11Fault();
		// UnmarshalException means the request could not be read, so the code is Client, and any
		// other error is reported as Server. The message is appended as is, so a null message
		// shows as null.
		if(e instanceof UnmarshalException) {
			soapFault.setFaultCode("Client");
			soapFault.setFaultString("Malformed request format, cause : " + e.getMessage());
		} else {			
			soapFault.setFaultCode("Server");
			soapFault.setFaultString("Internal error, cause : " + e.getMessage());
		}
		
		SoapEnvelope envelope = new SoapEnvelope();
		envelope.setSoapBodyMessage(soapFault);
		
		return envelope;
	}

}
