package com.quasavex.nuke.example.ws;

import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;
import com.quasavex.nuke.common.ws.soap.Soap11Fault;
import com.quasavex.nuke.common.ws.soap.Soap12Fault;
import com.quasavex.nuke.common.ws.soap.SoapEnvelope;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.BindingFactoryBase;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The example's SOAP message and its JiBX binding (written by hand): an element "echo" holding text, or, in the
 * wrapper bindings, the "Header"/"Body" element holding it. Each binding joins the library's envelope binding
 * (SoapEnvelope and its fault, through the library's access classes) with this message.
 */
public class EchoMessage implements IMarshallable {
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/", SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    String name;
    String text;
    Object child;

    public EchoMessage(String name, String text, Object child) {
        this.name = name;
        this.text = text;
        this.child = child;
    }

    public String JiBX_getName() {
        return "echo";
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller("echo").marshal(this, ctx);
    }

    public static class Access implements IMarshaller, IUnmarshaller {
        public boolean isExtension(String mapping) {
            return false;
        }

        public boolean isPresent(IUnmarshallingContext ctx) {
            return true;
        }

        public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
            EchoMessage message = (EchoMessage) obj;
            int ns = "echo".equals(message.name) ? 0 : 3;
            MarshallingContext ctx = ((MarshallingContext) ictx).startTag(ns, message.name);
            if (message.child != null) {
                ((IMarshallable) message.child).marshal(ctx);
            } else {
                ctx.content(message.text);
            }
            ctx.endTag(ns, message.name);
        }

        public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
            UnmarshallingContext ctx = (UnmarshallingContext) ictx;
            String ns = ctx.getNamespace(), name = ctx.getName();
            ctx.parsePastStartTag(ns, name);
            EchoMessage message = "echo".equals(name) ? new EchoMessage(name, ctx.parseContentText(), null) : new EchoMessage(name, null, ctx.unmarshalElement());
            ctx.parsePastCurrentEndTag(ns, name);
            return message;
        }
    }

    /** one of the library's four envelope bindings (SoapEnvelope.SOAP_1_1 ...) with the echo message */
    static class Factory extends BindingFactoryBase {
        Factory(String binding, boolean soap12) {
            super(binding, 0, 0, EchoMessage.class.getName(), SoapEnvelope.class.getName() + "|" + Soap11Fault.class.getName() + "|" + Soap12Fault.class.getName()
                    + "|echo|echo.Header|echo.Body", access(binding, soap12), access(binding, soap12),
                    new String[] { "", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance", soap12 ? SOAP12 : SOAP11 },
                    new String[] { "", "xml", "xsi", "soap" }, "Envelope|" + (soap12 ? "|Fault" : "Fault|") + "|echo|Header|Body",
                    soap12 ? "\u0005\u0001\u0005\u0002\u0005\u0005" : "\u0005\u0005\u0001\u0002\u0005\u0005", null, "", "", "", "", "", new String[] {});
        }

        private static String access(String binding, boolean soap12) {
            String library = SoapEnvelope.class.getPackage().getName() + ".JiBX_" + binding;
            return library + "SoapEnvelope_access|" + (soap12 ? "|" + library + "Soap12Fault_access" : library + "Soap11Fault_access|") + "|"
                    + Access.class.getName() + "|" + Access.class.getName() + "|" + Access.class.getName();
        }

        public int getCompilerVersion() {
            return 0x30000;
        }

        public String getCompilerDistribution() {
            return "jibx_1_2_3_SNAPSHOT";
        }

        public int getTypeIndex(String type) {
            return -1;
        }
    }

    /** the serializer of a binding: WebServiceServlet makes it by its class name, the Spring servlets get it as a bean */
    public static class Serializer extends JibxStreamSerializer {
        public Serializer(String binding) {
            setBindingFactory(new Factory(binding, binding.startsWith("soap12")));
        }
    }

    public static class Soap11 extends Serializer {
        public Soap11() {
            super(SoapEnvelope.SOAP_1_1);
        }
    }
}
