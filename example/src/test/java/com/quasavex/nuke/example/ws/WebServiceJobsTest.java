/*
 * Runs the example app's SOAP endpoints end to end over HTTP. start() runs once and stores the
 * base URL in the static field that every test joins with a servlet path. call() wraps a body in a
 * SoapEnvelope, writes and reads it with EchoMessage.Serializer for the chosen binding, and casts
 * the reply back to a SoapEnvelope. The tests expect echoed text upper-cased, blank text turned
 * into a server-side fault and non-SOAP input turned into a client-side fault.
 */
package com.quasavex.nuke.example.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.ws.client.SimpleClientImpl;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.soap.Soap11Fault;
import com.quasavex.nuke.common.ws.soap.Soap12Fault;
import com.quasavex.nuke.common.ws.soap.SoapEnvelope;
import com.quasavex.nuke.example.ExampleApp;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** SOAP envelopes posted to the four ws servlets of the example's web.xml reach EchoHandler; faults; ?wsdl. */
public class WebServiceJobsTest {
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Runs once per class, so all tests share one started app; base ends in a slash, so
        // "soap11" becomes the start URL plus /ws/soap11.
        base = ExampleApp.start() + "/ws/";
    }

    private static SoapEnvelope call(String path, String binding, Object body, HttpConnectionContext context) {
        WebServiceClient client = new WebServiceClient();
        // The binding picks the envelope format; for the plain servlets it equals the path, and
        // for the wrapper servlets it is a SoapEnvelope constant.
        client.setStreamSerializer(new EchoMessage.Serializer(binding));
        SoapEnvelope envelope = new SoapEnvelope();
        envelope.setSoapBodyMessage(body);
        // context may be null; a reply of another type fails here with ClassCastException.
        return (SoapEnvelope) client.service(new URLWrapper(base + path, "echo"), envelope, context);
    }

    private static EchoMessage echo(String text) {
        // A leaf message with no child; the wrapper tests nest it inside a message named Body.
        return new EchoMessage("echo", text, null);
    }

    @Test
    public void everyServletAndEnvelopeBindingReachesTheHandler() {
        // With the plain bindings the reply body is itself the EchoMessage, and "hi" must come
        // back as "HI".
        assertEquals("HI", ((EchoMessage) call("soap11", "soap11", echo("hi"), null).getSoapBodyMessage()).text);
        assertEquals("HI", ((EchoMessage) call("soap12", "soap12", echo("hi"), null).getSoapBodyMessage()).text);
        String[][] wrappers = { { "soap11wrapper", SoapEnvelope.SOAP_1_1_WITH_WRAPPER }, { "soap12wrapper", SoapEnvelope.SOAP_1_2_WITH_WRAPPER } };
        for (String[] each : wrappers) {
            // The wrapper reply keeps the same nesting, so the echoed text is read from the outer
            // message's child.
            SoapEnvelope response = call(each[0], each[1], new EchoMessage("Body", null, echo("hi")), null);
            assertEquals("HI", ((EchoMessage) ((EchoMessage) response.getSoapBodyMessage()).child).text);
        }
    }

    @Test
    public void gzippedRequestIsReadAndWsdlIsServed() throws Exception {
        HttpConnectionContext context = new HttpConnectionContext();
        Properties headers = new Properties();
        // The request carries Content-Encoding: gzip, and the test passes only if the servlet
        // still reads the body and echoes "ZIPPED".
        headers.setProperty("Content-Encoding", "gzip");
        context.setHeaderProperties(headers);
        assertEquals("ZIPPED", ((EchoMessage) call("soap11", "soap11", echo("zipped"), context).getSoapBodyMessage()).text);

        String wsdl = new SimpleClientImpl().get(base + "soap12?WSDL");
        // The WSDL is fetched from soap12 but must name the soap11 address, including the base URL
        // the app was started on.
        assertTrue(wsdl, wsdl.contains("<soap:address location=\"" + base + "soap11\"/>"));
    }

    @Test
    public void errorsBecomeSoapFaults() {
        // getSoapBodyMessage is generic, so the assignment picks the fault type; blank text must
        // give faultcode Server.
        Soap11Fault fault11 = call("soap11", "soap11", echo(" "), null).getSoapBodyMessage();
        assertEquals("Server", fault11.getFaultCode());
        assertTrue(fault11.getFaultString(), fault11.getFaultString().contains("nothing to echo"));

        Soap12Fault fault12 = call("soap12wrapper", SoapEnvelope.SOAP_1_2_WITH_WRAPPER, new EchoMessage("Body", null, echo(" ")), null).getSoapBodyMessage();
        // SOAP 1.2 calls the same failure Receiver and carries the message in the reason.
        assertEquals("Receiver", fault12.getFaultCode());
        assertTrue(fault12.getFaultReason(), fault12.getFaultReason().contains("nothing to echo"));

        // A body that is not a SOAP envelope must give a Client fault on 1.1, and on 1.2 a Sender
        // fault in the SOAP 1.2 namespace.
        String malformed = new SimpleClientImpl().post(base + "soap11", "<unknown/>");
        assertTrue(malformed, malformed.contains("<faultcode>Client</faultcode>"));
        malformed = new SimpleClientImpl().post(base + "soap12", "<unknown/>");
        assertTrue(malformed, malformed.contains("http://www.w3.org/2003/05/soap-envelope") && malformed.contains("Sender"));
    }
}
