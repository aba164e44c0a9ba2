/*
 * Holds a SOAP 1.1 fault's code and string, and maps them to and from the unqualified faultcode
 * and faultstring elements through static methods the JiBX runtime calls. The instance marshal and
 * unmarshal methods look up the runtime's marshaller or unmarshaller registered under this class's
 * name and hand this object to it.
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
 * SOAP 1.1 Fault, its faultcode and faultstring are unqualified
 */
public class Soap11Fault implements SoapFault, IUnmarshallable, IMarshallable {

	private String faultCode;

	private String faultString;

	public String getFaultCode() {
		return faultCode;
	}

	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}

	// Binding support methods used by the JiBX binding factories.

	public static Soap11Fault JiBX_soap11_newinstance_1_0(Soap11Fault fault, UnmarshallingContext context) throws JiBXException {
		if (fault == null) {
			fault = new Soap11Fault();
		}
		return fault;
	}

	/**
	 * faultcode must come before faultstring; each is optional and stays null when absent. Any
	 * child elements after them are skipped unread, so the parser stops on the Fault's end tag and
	 * leaves it for the caller to consume.
	 */
	public static Soap11Fault JiBX_soap11_unmarshal_1_0(Soap11Fault fault, UnmarshallingContext context) throws JiBXException {
		// Balanced by popObject before returning.
		context.pushTrackedObject(fault);
		fault.faultCode = context.parseElementText("", "faultcode", null);
		fault.faultString = context.parseElementText("", "faultstring", null);
		while (!context.isEnd()) {
			context.skipElement();
		}
		context.popObject();
		return fault;
	}

	public static void JiBX_soap11_marshal_1_0(Soap11Fault fault, MarshallingContext context) throws JiBXException {
		context.pushObject(fault);
		// A null field is left out entirely rather than written as an empty element, which matches
		// the reader treating each element as optional.
		if (fault.faultCode != null) {
			context.element(0, "faultcode", fault.faultCode);
		}
		if (fault.faultString != null) {
			context.element(0, "faultstring", fault.faultString);
		}
		context.popObject();
	}

	@Override
	public void unmarshal(IUnmarshallingContext context) throws JiBXException {
		// The lookup uses the same name that JiBX_getName returns.
		context.getUnmarshaller("com.quasavex.nuke.common.ws.soap.Soap11Fault").unmarshal(this, context);
	}

	@Override
	public void marshal(IMarshallingContext context) throws JiBXException {
		context.getMarshaller("com.quasavex.nuke.common.ws.soap.Soap11Fault").marshal(this, context);
	}

	@Override
	public String JiBX_getName() {
		return "com.quasavex.nuke.common.ws.soap.Soap11Fault";
	}

	@Override
	public String JiBX_className() {
		return "com.quasavex.nuke.common.ws.soap.Soap11Fault";
	}
}
