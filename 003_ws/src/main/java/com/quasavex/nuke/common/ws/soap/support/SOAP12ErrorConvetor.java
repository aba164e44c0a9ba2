/*
 * Turns a thrown error into a header-less SoapEnvelope whose body is a SOAP 1.2 fault.
 */
package com.quasavex.nuke.common.ws.soap.support;

import com.quasavex.nuke.common.ws.serializer.UnmarshalException;
import com.quasavex.nuke.common.ws.server.ErrorConvertor;
import com.quasavex.nuke.common.ws.soap.Soap12Fault;
import com.quasavex.nuke.common.ws.soap.SoapEnvelope;

public class SOAP12ErrorConvetor implements ErrorConvertor{
	@Override
	public Object convertToError(Throwable e) {
		Soap12Fault soapFault = new Soap12Fault();
		// Unmarshal failures blame the Sender and all other errors the Receiver. A null exception
		// message appears as the text null in the reason.
		if(e instanceof UnmarshalException) {
			soapFault.setFaultCode("Sender");
			soapFault.setFaultReason("Malformed request format, cause : " + e.getMessage());
		} else {			
			soapFault.setFaultCode("Receiver");
			soapFault.setFaultReason("Internal error, cause : " + e.getMessage());
		}
		
		SoapEnvelope envelope = new SoapEnvelope();
		envelope.setSoapBodyMessage(soapFault);
		
		return envelope;
	}		
	
}
