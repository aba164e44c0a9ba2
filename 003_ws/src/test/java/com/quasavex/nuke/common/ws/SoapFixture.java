package com.quasavex.nuke.common.ws;

import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;
import com.quasavex.nuke.common.ws.server.processor.IMessageProcessor;
import com.quasavex.nuke.common.ws.server.processor.WebService;
import com.quasavex.nuke.common.ws.soap.Soap11Fault;
import com.quasavex.nuke.common.ws.soap.Soap12Fault;
import com.quasavex.nuke.common.ws.soap.SoapEnvelope;

import java.util.Collections;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.BindingFactoryBase;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** What a library user supplies: message classes with their JiBX binding (hand-written), a handler, serializers. */
public class SoapFixture {
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/", SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    /** an element: "echo" holds text, "Header"/"Body" (wrapper bindings) hold a child */
    public static class Node implements IMarshallable {
        String name;
        String text;
        Object child;

        public Node(String name, String text, Object child) {
            this.name = name;
            this.text = text;
            this.child = child;
        }

        public String JiBX_getName() {
            return "node";
        }

        public void marshal(IMarshallingContext ctx) throws JiBXException {
            ctx.getMarshaller("node").marshal(this, ctx);
        }
    }

    public static class NodeAccess implements IMarshaller, IUnmarshaller {
        public boolean isExtension(String mapping) {
            return false;
        }

        public boolean isPresent(IUnmarshallingContext ctx) {
            return true;
        }

        public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
            Node node = (Node) obj;
            int ns = "echo".equals(node.name) ? 0 : 3;
            MarshallingContext ctx = ((MarshallingContext) ictx).startTag(ns, node.name);
            if (node.child != null) {
                ((IMarshallable) node.child).marshal(ctx);
            } else {
                ctx.content(node.text);
            }
            ctx.endTag(ns, node.name);
        }

        public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
            UnmarshallingContext ctx = (UnmarshallingContext) ictx;
            String ns = ctx.getNamespace(), name = ctx.getName();
            ctx.parsePastStartTag(ns, name);
            Node node = "echo".equals(name) ? new Node(name, ctx.parseContentText(), null) : new Node(name, null, ctx.unmarshalElement());
            ctx.parsePastCurrentEndTag(ns, name);
            return node;
        }
    }

    /** a binding holding the envelope binding of the library (named by its access classes) and the user's messages */
    static class Factory extends BindingFactoryBase {
        Factory(String binding, String faultAccess11, String faultAccess12, String soapNs) {
            super(binding, 0, 0, SoapFixture.class.getName(), SoapEnvelope.class.getName() + "|" + Soap11Fault.class.getName()
                    + "|" + Soap12Fault.class.getName() + "|node|node.Header|node.Body", access(binding, faultAccess11, faultAccess12), access(binding, faultAccess11, faultAccess12),
                    new String[] { "", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance", soapNs }, new String[] { "", "xml", "xsi", "soap" },
                    "Envelope|" + (faultAccess11.isEmpty() ? "|Fault" : "Fault|") + "|echo|Header|Body", faultAccess11.isEmpty() ? "\u0005\u0001\u0005\u0002\u0005\u0005" : "\u0005\u0005\u0001\u0002\u0005\u0005",
                    null, "", "", "", "", "", new String[] {});
        }

        private static String access(String binding, String faultAccess11, String faultAccess12) {
            String pkg = SoapEnvelope.class.getPackage().getName() + ".JiBX_" + binding;
            return pkg + "SoapEnvelope_access|" + (faultAccess11.isEmpty() ? "" : pkg + faultAccess11) + "|" + (faultAccess12.isEmpty() ? "" : pkg + faultAccess12) + "|"
                    + NodeAccess.class.getName() + "|" + NodeAccess.class.getName() + "|" + NodeAccess.class.getName();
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

    static JibxStreamSerializer serializer(String binding) {
        JibxStreamSerializer serializer = new JibxStreamSerializer();
        boolean soap12 = binding.startsWith("soap12");
        serializer.setBindingFactory(new Factory(binding, soap12 ? "" : "Soap11Fault_access", soap12 ? "Soap12Fault_access" : "", soap12 ? SOAP12 : SOAP11));
        return serializer;
    }

    public static class Soap11 extends JibxStreamSerializer {
        public Soap11() {
            setBindingFactory(serializer(SoapEnvelope.SOAP_1_1).getBindingFactory());
        }
    }

    public static class Soap12 extends JibxStreamSerializer {
        public Soap12() {
            setBindingFactory(serializer(SoapEnvelope.SOAP_1_2).getBindingFactory());
        }
    }

    public static class Soap11Wrapper extends JibxStreamSerializer {
        public Soap11Wrapper() {
            setBindingFactory(serializer(SoapEnvelope.SOAP_1_1_WITH_WRAPPER).getBindingFactory());
        }
    }

    public static class Soap12Wrapper extends JibxStreamSerializer {
        public Soap12Wrapper() {
            setBindingFactory(serializer(SoapEnvelope.SOAP_1_2_WITH_WRAPPER).getBindingFactory());
        }
    }

    /** the user's handler: echoes the text in upper case, "fail" throws */
    public static class Handler {
        public Node echo(Node request) {
            if (request.child != null) {
                return new Node(request.name, null, echo((Node) request.child));
            }
            if ("fail".equals(request.text)) {
                throw new IllegalStateException("no echo for fail");
            }
            return new Node("echo", request.text.toUpperCase(), null);
        }
    }

    public static IMessageProcessor processor() {
        WebService webService = new WebService();
        webService.setHandler(new Handler());
        webService.setHandlerMethodMapping(Collections.singletonMap(Node.class.getName(), "echo"));
        webService.setWsdlPath("/echo.wsdl");
        return webService;
    }

    static SoapEnvelope envelope(Object body) {
        SoapEnvelope envelope = new SoapEnvelope();
        envelope.setSoapBodyMessage(body);
        return envelope;
    }
}
