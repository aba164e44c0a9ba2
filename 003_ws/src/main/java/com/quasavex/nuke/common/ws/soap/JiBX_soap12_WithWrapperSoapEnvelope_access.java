/*
 * Reads and writes a SoapEnvelope as an Envelope element in the SOAP 1.2 namespace, and leaves the
 * envelope's content to SoapEnvelope's static binding methods. Unmarshal consumes the Envelope
 * start tag, lets SoapEnvelope parse the children, and then consumes the end tag. Marshal does the
 * same in reverse: it writes the start tag with the namespace declared under the prefix soap, then
 * the content, then the end tag. Both directions cast their arguments, so the object must be a
 * SoapEnvelope and the contexts must be JiBX's implementation classes.
 */
package com.quasavex.nuke.common.ws.soap;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@SuppressWarnings("all")
public class JiBX_soap12_WithWrapperSoapEnvelope_access implements IUnmarshaller, IMarshaller {
    /**
     * Constructor.
     */
    public JiBX_soap12_WithWrapperSoapEnvelope_access() {
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // True only when the current element is Envelope in the SOAP 1.2 namespace; an Envelope in
        // any other namespace is not recognised.
        return ictx.isAt("http://www.w3.org/2003/05/soap-envelope", "Envelope");
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        
        // trying to unmarshal nested element in context
        SoapEnvelope inst;
        // When no target object is given, a new SoapEnvelope is created; otherwise the given one
        // is filled in place and returned.
        if (obj == null) {
            inst = (SoapEnvelope)SoapEnvelope.JiBX_soap11_newinstance_1_0(null,
                ctx);
        } else {
            inst = (SoapEnvelope)obj;
        }
        ctx.parsePastStartTag("http://www.w3.org/2003/05/soap-envelope", "Envelope");
        SoapEnvelope temp = SoapEnvelope.JiBX_soap11_WithWrapper_unmarshal_1_0(inst,
            ctx);
        // The children must all be consumed by this point, or the end-tag check fails with a
        // JiBXException.
        ctx.parsePastCurrentEndTag("http://www.w3.org/2003/05/soap-envelope", "Envelope");
        return temp;
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // Paired with popNamespaces after the end tag, so this factory's namespace table applies
        // only while the envelope is being written.
        ictx.pushNamespaces("com.quasavex.nuke.common.ws.soap.JiBX_soap12_WithWrapperFactory");
        SoapEnvelope inst = (SoapEnvelope)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        
        // trying to marshal nested element in context
        
        ctx.startTagNamespaces(3, "Envelope", new int[] { 3 }, new String[]{"soap"}).closeStartContent();
        SoapEnvelope.JiBX_soap11_WithWrapper_marshal_1_0(inst, ctx);
        ctx.endTag(3, "Envelope");
        ictx.popNamespaces();
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        // True only for this exact mapping name; any other name returns false, and a null mapping
        // throws a NullPointerException.
        if (!mapping.equals("com.quasavex.nuke.common.ws.soap.SoapEnvelope")) {
            return false;
        } else {
            return true;
        }
    }
}
