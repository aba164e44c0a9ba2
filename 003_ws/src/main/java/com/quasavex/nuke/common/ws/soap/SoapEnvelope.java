/*
 * Holds a SOAP message's optional header and its body as untyped objects and converts them to and
 * from XML through JiBX. The static JiBX_ methods serve the binding factories named in
 * JiBX_bindingList. The soap11 and soap12 readers step through Header and Body elements in their
 * own namespace, while the WithWrapper methods read or write the inner elements directly. The
 * instance marshal and unmarshal methods hand the work to whatever is registered for this class
 * name. A body that implements SoapFault marks the envelope as a fault.
 */
package com.quasavex.nuke.common.ws.soap;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class SoapEnvelope implements IUnmarshallable, IMarshallable {

	/**
	 * Each format name also appears inside one factory class name in JiBX_bindingList, for example
	 * soap11 in JiBX_soap11Factory.
	 */
	public static final String SOAP_1_1 = "soap11";

	public static final String SOAP_1_2 = "soap12";

	public static final String SOAP_1_1_WITH_WRAPPER = "soap11_WithWrapper";

	public static final String SOAP_1_2_WITH_WRAPPER = "soap12_WithWrapper";

	/**
	 * Either part may be null. A null header makes hasSoapHeader false, and the soap11 writer then
	 * omits the Header element.
	 */
	private Object soapHeaderMessage;

	private Object soapBodyMessage;

	/**
	 * Holds the four factory class names, separated by '|', with a '|' at each end.
	 */
	public static final String JiBX_bindingList = "|com.quasavex.nuke.common.ws.soap.JiBX_soap11Factory|com.quasavex.nuke.common.ws.soap.JiBX_soap11_WithWrapperFactory|com.quasavex.nuke.common.ws.soap.JiBX_soap12Factory|com.quasavex.nuke.common.ws.soap.JiBX_soap12_WithWrapperFactory|";

	/**
	 * The cast is unchecked, so a wrong type fails with ClassCastException where the caller
	 * assigns the result, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getSoapHeaderMessage() {
		return (T) soapHeaderMessage;
	}

	public void setSoapHeaderMessage(Object soapHeaderMessage) {
		this.soapHeaderMessage = soapHeaderMessage;
	}

	@SuppressWarnings("unchecked")
	public <T> T getSoapBodyMessage() {
		return (T) soapBodyMessage;
	}

	public void setSoapBodyMessage(Object soapBodyMessage) {
		this.soapBodyMessage = soapBodyMessage;
	}

	/**
	 * A null body gives false.
	 */
	public boolean hasSoapFault() {
		return soapBodyMessage instanceof SoapFault;
	}

	public boolean hasSoapHeader() {
		return soapHeaderMessage != null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes body then header with factor 31 and counts null as 0, matching the two fields that
		// equals compares.
		result = prime * result + ((soapBodyMessage == null) ? 0 : soapBodyMessage.hashCode());
		result = prime * result + ((soapHeaderMessage == null) ? 0 : soapHeaderMessage.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SoapEnvelope other = (SoapEnvelope) obj;
		if (soapBodyMessage == null) {
			if (other.soapBodyMessage != null)
				return false;
		} else if (!soapBodyMessage.equals(other.soapBodyMessage))
			return false;
		if (soapHeaderMessage == null) {
			if (other.soapHeaderMessage != null)
				return false;
		} else if (!soapHeaderMessage.equals(other.soapHeaderMessage))
			return false;
		return true;
	}

	// Binding support methods used by the JiBX binding factories.

	public static SoapEnvelope JiBX_soap11_newinstance_1_0(SoapEnvelope envelope, UnmarshallingContext context)
			throws JiBXException {
		// Reuses an envelope supplied by the caller and creates one only when none is given.
		if (envelope == null) {
			envelope = new SoapEnvelope();
		}
		return envelope;
	}

	public static SoapEnvelope JiBX_soap11_unmarshal_1_0(SoapEnvelope envelope, UnmarshallingContext context)
			throws JiBXException {
		// Tracks the envelope while its children are read; the popObject below must balance this
		// push.
		context.pushTrackedObject(envelope);
		// The Header is optional and is read only when the parser is positioned on a SOAP 1.1
		// Header. An empty Header leaves the header null.
		if (context.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Header")) {
			context.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			envelope.soapHeaderMessage = context.isEnd() ? null : context.unmarshalElement();
			context.parsePastCurrentEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Header");
		}
		// Body must come next. An empty Body gives a null body message.
		context.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		envelope.soapBodyMessage = context.isEnd() ? null : context.unmarshalElement();
		context.parsePastCurrentEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		context.popObject();
		return envelope;
	}

	public void unmarshal(IUnmarshallingContext context) throws JiBXException {
		context.getUnmarshaller("com.quasavex.nuke.common.ws.soap.SoapEnvelope").unmarshal(this, context);
	}

	public String JiBX_getName() {
		return "com.quasavex.nuke.common.ws.soap.SoapEnvelope";
	}

	public String JiBX_className() {
		return "com.quasavex.nuke.common.ws.soap.SoapEnvelope";
	}

	public static void JiBX_soap11_marshal_1_0(SoapEnvelope envelope, MarshallingContext context) throws JiBXException {
		context.pushObject(envelope);
		// The Header element is written only when a header is set, but Body is always written,
		// even when empty. Both objects must implement IMarshallable or the cast fails.
		if (envelope.hasSoapHeader()) {
			MarshallingContext tagContext = context.startTagNamespaces(3, "Header", new int[]{3}, new String[]{"soap"})
					.closeStartContent();
			Object soapHeaderMessage = envelope.soapHeaderMessage;
			if (soapHeaderMessage != null) {
				((IMarshallable) soapHeaderMessage).marshal(context);
			}
			tagContext.endTag(3, "Header");
		}
		MarshallingContext tagContext = context.startTagNamespaces(3, "Body", new int[]{3}, new String[]{"soap"})
				.closeStartContent();
		Object soapBodyMessage = envelope.soapBodyMessage;
		if (soapBodyMessage != null) {
			((IMarshallable) soapBodyMessage).marshal(context);
		}
		tagContext.endTag(3, "Body");
		context.popObject();
	}

	@Override
	public void marshal(IMarshallingContext context) throws JiBXException {
		context.getMarshaller("com.quasavex.nuke.common.ws.soap.SoapEnvelope").marshal(this, context);
	}

	public static SoapEnvelope JiBX_soap11_WithWrapper_unmarshal_1_0(SoapEnvelope envelope, UnmarshallingContext context)
			throws JiBXException {
		context.pushTrackedObject(envelope);
		// With no wrapper tags, the first element counts as the header only if its name is Header.
		// Example: children <Header/><Ping/> fill both fields, while a lone <Ping/> gives a null
		// header and a Ping body.
		envelope.soapHeaderMessage = context.isEnd() || !"Header".equals(context.getName()) ? null : context.unmarshalElement();
		envelope.soapBodyMessage = context.isEnd() ? null : context.unmarshalElement();
		context.popObject();
		return envelope;
	}

	public static void JiBX_soap11_WithWrapper_marshal_1_0(SoapEnvelope envelope, MarshallingContext context)
			throws JiBXException {
		context.pushObject(envelope);
		// Writes header then body straight into the current element, skipping null parts, with no
		// Header or Body tags.
		Object soapHeaderMessage = envelope.soapHeaderMessage;
		if (soapHeaderMessage != null) {
			((IMarshallable) soapHeaderMessage).marshal(context);
		}
		Object soapBodyMessage = envelope.soapBodyMessage;
		if (soapBodyMessage != null) {
			((IMarshallable) soapBodyMessage).marshal(context);
		}
		context.popObject();
	}

	public static SoapEnvelope JiBX_soap12_unmarshal_1_0(SoapEnvelope envelope, UnmarshallingContext context)
			throws JiBXException {
		context.pushTrackedObject(envelope);
		// Follows the same steps as the SOAP 1.1 reader, but matches Header and Body in the SOAP
		// 1.2 envelope namespace.
		if (context.isAt("http://www.w3.org/2003/05/soap-envelope", "Header")) {
			context.parsePastStartTag("http://www.w3.org/2003/05/soap-envelope", "Header");
			envelope.soapHeaderMessage = context.isEnd() ? null : context.unmarshalElement();
			context.parsePastCurrentEndTag("http://www.w3.org/2003/05/soap-envelope", "Header");
		}
		context.parsePastStartTag("http://www.w3.org/2003/05/soap-envelope", "Body");
		envelope.soapBodyMessage = context.isEnd() ? null : context.unmarshalElement();
		context.parsePastCurrentEndTag("http://www.w3.org/2003/05/soap-envelope", "Body");
		context.popObject();
		return envelope;
	}
}
