/*
 * Accepts only SOAP envelopes. The body message is unwrapped and dispatched by its class through
 * the inherited handler mapping, and the handler's result becomes the body of a new response
 * envelope.
 */
package com.quasavex.nuke.common.ws.server.processor;

import com.quasavex.nuke.common.ws.server.WebServiceProcessException;
import com.quasavex.nuke.common.ws.soap.SoapEnvelope;

public class WebService extends WsdlSupportMessageProcessor {

	@Override
	public Object processObject(Object object) throws Throwable {
		if (!(object instanceof SoapEnvelope)) {
			throw new WebServiceProcessException("error type of soap envelope ["
					+ object.getClass() + "]");
		}
		SoapEnvelope requestEnvelope = (SoapEnvelope)object;
		Object responseMessage = super.processObject(requestEnvelope.getSoapBodyMessage());
		SoapEnvelope responseEnvelope = new SoapEnvelope();
		responseEnvelope.setSoapBodyMessage(responseMessage);
		return responseEnvelope;
	}
}
