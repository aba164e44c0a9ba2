package com.quasavex.nuke.common.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.ws.SoapFixture.Node;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.server.WebServiceServlet;
import com.quasavex.nuke.common.ws.soap.Soap11Fault;
import com.quasavex.nuke.common.ws.soap.Soap12Fault;
import com.quasavex.nuke.common.ws.soap.SoapEnvelope;
import com.quasavex.nuke.common.ws.server.spring.SpringWebServiceServlet;
import com.quasavex.nuke.common.ws.soap.support.SOAP12ErrorConvetor;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/** W1, W2: SOAP envelopes posted to WebServiceServlet and SpringWebServiceServlet reach the handler; faults; ?wsdl. */
public class WebServiceServletTest {
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("ws").toFile();
        Files.write(new File(dir, "echo.wsdl").toPath(), "<definitions><soap:address location=\"#basedir#/soap11\"/></definitions>".getBytes("UTF-8"));
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/app");
        context.setResourceBase(dir.getAbsolutePath());
        String[][] servlets = { { "soap11", "Soap11", null }, { "soap12", "Soap12", SOAP12ErrorConvetor.class.getName() },
                { "soap11_WithWrapper", "Soap11Wrapper", null }, { "soap12_WithWrapper", "Soap12Wrapper", SOAP12ErrorConvetor.class.getName() } };
        for (String[] each : servlets) {
            ServletHolder holder = new ServletHolder(WebServiceServlet.class);
            holder.setInitParameter("message.processor.factory.method", SoapFixture.class.getName() + ".processor");
            holder.setInitParameter("serializer", SoapFixture.class.getName() + "$" + each[1]);
            if (each[2] != null) {
                holder.setInitParameter("error.convertor", each[2]);
            }
            context.addServlet(holder, "/" + each[0]);
        }
        StaticWebApplicationContext spring = new StaticWebApplicationContext();
        spring.getBeanFactory().registerSingleton("processor", SoapFixture.processor());
        spring.getBeanFactory().registerSingleton("serializer", new SoapFixture.Soap11());
        spring.refresh();
        context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
        ServletHolder springHolder = new ServletHolder(SpringWebServiceServlet.class);
        springHolder.setInitParameter("message.processor", "processor");
        springHolder.setInitParameter("serializer", "serializer");
        context.addServlet(springHolder, "/spring");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort() + "/app/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static SoapEnvelope call(String binding, Object body, HttpConnectionContext context) {
        WebServiceClient client = new WebServiceClient();
        client.setStreamSerializer(SoapFixture.serializer(binding));
        return (SoapEnvelope) client.service(new URLWrapper(base + binding, "soap"), SoapFixture.envelope(body), context);
    }

    @Test
    public void everyEnvelopeBindingReachesTheHandlerAndAnswers() {
        assertEquals("HI", ((Node) call("soap11", new Node("echo", "hi", null), null).getSoapBodyMessage()).text);
        assertEquals("HI", ((Node) call("soap12", new Node("echo", "hi", null), null).getSoapBodyMessage()).text);
        WebServiceClient client = new WebServiceClient();
        client.setStreamSerializer(SoapFixture.serializer("soap11"));
        SoapEnvelope spring = (SoapEnvelope) client.service(new URLWrapper(base + "spring", "soap"), SoapFixture.envelope(new Node("echo", "hi", null)));
        assertEquals("HI", ((Node) spring.getSoapBodyMessage()).text);
        for (String binding : new String[] { "soap11_WithWrapper", "soap12_WithWrapper" }) {
            SoapEnvelope response = call(binding, new Node("Body", null, new Node("echo", "hi", null)), null);
            assertEquals("HI", ((Node) ((Node) response.getSoapBodyMessage()).child).text);
        }
    }

    @Test
    public void gzippedRequestIsReadAndWsdlIsServed() {
        HttpConnectionContext context = new HttpConnectionContext();
        Properties headers = new Properties();
        headers.setProperty("Content-Encoding", "gzip");
        context.setHeaderProperties(headers);
        assertEquals("ZIPPED", ((Node) call("soap11", new Node("echo", "zipped", null), context).getSoapBodyMessage()).text);

        String wsdl = new SimpleClientImpl().get(base + "soap11?WSDL");
        assertEquals("<definitions><soap:address location=\"" + base + "soap11\"/></definitions>", wsdl);
    }

    @Test
    public void errorsBecomeSoapFaults() {
        Soap11Fault fault11 = call("soap11", new Node("echo", "fail", null), null).getSoapBodyMessage();
        assertEquals("Server", fault11.getFaultCode());
        assertTrue(fault11.getFaultString(), fault11.getFaultString().contains("no echo for fail"));

        Soap12Fault fault12 = call("soap12_WithWrapper", new Node("Body", null, new Node("echo", "fail", null)), null).getSoapBodyMessage();
        assertEquals("Server", fault12.getFaultCode());
        assertTrue(fault12.getFaultReason(), fault12.getFaultReason().contains("no echo for fail"));

        String malformed = new SimpleClientImpl().post(base + "soap11", "<unknown/>");
        assertTrue(malformed, malformed.contains("<faultcode>Client</faultcode>"));
    }
}
