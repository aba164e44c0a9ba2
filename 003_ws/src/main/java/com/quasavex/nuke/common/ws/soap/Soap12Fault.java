/*
 * Holds a SOAP 1.2 fault's code and reason text, and maps them to and from Code/Value and
 * Reason/Text in the SOAP 1.2 namespace through static methods the JiBX runtime calls. Only the
 * first Value and the first Text are kept; the other children of Code and Reason, and any children
 * that follow Reason, are skipped.
 */
package com.quasavex.nuke.common.ws.soap;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * SOAP 1.2 Fault: Code/Value and Reason/Text
 */
public class Soap12Fault implements SoapFault, IUnmarshallable, IMarshallable {

	private static final String SOAP12_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

	private String faultCode;

	private String faultReason;

	public String getFaultCode() {
		return faultCode;
	}

	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}

	public String getFaultReason() {
		return faultReason;
	}

	public void setFaultReason(String faultReason) {
		this.faultReason = faultReason;
	}

	// Binding support methods used by the JiBX binding factories.

	public static Soap12Fault JiBX_soap12_newinstance_1_0(Soap12Fault fault, UnmarshallingContext context) throws JiBXException {
		if (fault == null) {
			fault = new Soap12Fault();
		}
		return fault;
	}

	public static Soap12Fault JiBX_soap12_unmarshal_1_0(Soap12Fault fault, UnmarshallingContext context) throws JiBXException {
		context.pushTrackedObject(fault);
		// Code is required: reading fails with a JiBXException if the next element is not Code, or
		// if Code does not begin with Value.
		context.parsePastStartTag(SOAP12_NAMESPACE, "Code");
		fault.faultCode = context.parseElementText(SOAP12_NAMESPACE, "Value");
		// Skips anything after Value inside Code, so that Code's end tag can be consumed.
		while (!context.isEnd()) {
			context.skipElement();
		}
		context.parsePastCurrentEndTag(SOAP12_NAMESPACE, "Code");
		// Reason is optional, and faultReason stays null without it. Inside Reason, Text is
		// optional too, because of the null default. Only the first Text is read and the rest are
		// skipped.
		if (context.isAt(SOAP12_NAMESPACE, "Reason")) {
			context.parsePastStartTag(SOAP12_NAMESPACE, "Reason");
			fault.faultReason = context.parseElementText(SOAP12_NAMESPACE, "Text", null);
			while (!context.isEnd()) {
				context.skipElement();
			}
			context.parsePastCurrentEndTag(SOAP12_NAMESPACE, "Reason");
		}
		// Skips whatever follows Code and Reason inside the Fault, so the parser stops on the
		// Fault's end tag.
		while (!context.isEnd()) {
			context.skipElement();
		}
		context.popObject();
		return fault;
	}

	public static void JiBX_soap12_marshal_1_0(Soap12Fault fault, MarshallingContext context) throws JiBXException {
		context.pushObject(fault);
		// Code with its Value is written unconditionally; only Reason depends on a field being
		// set.
		context.startTag(3, "Code").element(3, "Value", fault.faultCode).endTag(3, "Code");
		if (fault.faultReason != null) {
			context.startTag(3, "Reason");
			// Text always carries a lang attribute of en, whatever language faultReason is written
			// in.
			context.startTagAttributes(3, "Text").attribute(1, "lang", "en").closeStartContent().content(fault.faultReason).endTag(3, "Text");
			context.endTag(3, "Reason");
		}
		context.popObject();
	}

	@Override
	public void unmarshal(IUnmarshallingContext context) throws JiBXException {
		context.getUnmarshaller("com.quasavex.nuke.common.ws.soap.Soap12Fault").unmarshal(this, context);
	}

	@Override
	public void marshal(IMarshallingContext context) throws JiBXException {
		context.getMarshaller("com.quasavex.nuke.common.ws.soap.Soap12Fault").marshal(this, context);
	}

	@Override
	public String JiBX_getName() {
		return "com.quasavex.nuke.common.ws.soap.Soap12Fault";
	}

	@Override
	public String JiBX_className() {
		return "com.quasavex.nuke.common.ws.soap.Soap12Fault";
	}
}
