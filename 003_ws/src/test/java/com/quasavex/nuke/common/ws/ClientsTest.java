/*
 * Starts an embedded Jetty server on a free loopback port with one echoing servlet, then drives
 * each client type against it over real HTTP. The servlet stores the call count and the last
 * Content-Encoding and Tracking-Procedure headers in static fields, which the tests read right
 * after a call, so each field holds only the latest request. Every reply is gzipped, so each test
 * also shows that the clients unzip responses. Replies are compared as parsed JSON maps, in which
 * numbers come back as BigDecimal.
 */
package com.quasavex.nuke.common.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavex.nuke.common.ws.client.JSONRPCClient;
import com.quasavex.nuke.common.ws.client.JSONRPCException;
import com.quasavex.nuke.common.ws.client.ParameterClientImpl;
import com.quasavex.nuke.common.ws.client.RestClientImpl;
import com.quasavex.nuke.common.ws.client.RetryExecutor;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.WebServiceInvocationException;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLSetting;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.client.http.impl.DefaultHttpConnectionFactory;
import com.quasavex.nuke.common.ws.serializer.JSONSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The clients over the default HTTP transport against a peer on 127.0.0.1. */
public class ClientsTest {
    private static Server server;
    /**
     * Set only after the server has started, because the port chosen for port 0 is known only
     * then.
     */
    private static String base;
    /**
     * Counts every request the servlet sees, failed ones included; the retry test resets it to
     * zero so that the count covers only its own calls.
     */
    static final AtomicInteger calls = new AtomicInteger();
    static volatile String seenEncoding, seenTracking;

    /** echoes the request (XML as is, anything else as JSON), answers JSON-RPC at /rpc, 503 at /busy, slowly at /slow */
    public static class Peer extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Counted before any path check, so the 503 answers of /busy are counted too.
            calls.incrementAndGet();
            seenEncoding = request.getHeader("Content-Encoding");
            seenTracking = request.getHeader("Tracking-Procedure");
            // A gzipped request body is unzipped before it is read, so the echoed body equals what
            // the client passed in, and the gzip test can compare the echo with its input.
            InputStream in = "gzip".equals(seenEncoding) ? new GZIPInputStream(request.getInputStream()) : request.getInputStream();
            String body = IOUtils.toString(in, "UTF-8");
            String path = request.getPathInfo();
            // This returns before the gzip code below, so the 503 body "busy" goes out as plain
            // text; the retry test expects that text in the exception message.
            if ("/busy".equals(path)) {
                response.setStatus(503);
                response.getWriter().write("busy");
                return;
            }
            // Two seconds exceeds the one-second read timeout set for alias slow in the first
            // test, which makes that call fail with a SocketTimeoutException.
            if ("/slow".equals(path)) {
                sleep(2000);
            }
            Object reply;
            if ("/rpc".equals(path)) {
                Map<?, ?> call = (Map<?, ?>) parse(body);
                List<?> params = (List<?>) call.get("params");
                // Method add sums the first two params, which parse as BigDecimal, so [2, 3] gives
                // result 5. Any other method yields an error object with type Boom and message "no
                // <method>", which the JSON-RPC test expects as a JSONRPCException.
                reply = "add".equals(call.get("method")) ? Collections.singletonMap("result", ((BigDecimal) params.get(0)).add((BigDecimal) params.get(1)))
                        : Collections.singletonMap("error", map("type", "Boom", "message", "no " + call.get("method")));
            } else if (String.valueOf(request.getContentType()).startsWith("text/xml")) {
                reply = body;
            } else {
                // The path keeps the query string, so a GET of /raw?a=1 echoes path /raw?a=1 and
                // an empty body.
                reply = map("method", request.getMethod(), "path", path + (request.getQueryString() == null ? "" : "?" + request.getQueryString()), "body", body);
            }
            // Every reply, JSON included, is gzipped with this header set, so a client that did
            // not unzip responses would fail every assertion.
            response.setHeader("Content-Encoding", "gzip");
            OutputStreamWriter writer = new OutputStreamWriter(new GZIPOutputStream(response.getOutputStream()), "UTF-8");
            if (reply instanceof String) {
                writer.write((String) reply);
            } else {
                JSON.serialize(writer, reply);
            }
            // Closing the writer finishes the gzip stream; without it the client would read a
            // truncated body.
            writer.close();
        }
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values; keys must be strings, and
     * the order lets JSON output and path expectations stay predictable.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Wraps the checked parse exception so that the helper can be used inside expressions; numbers
     * parse as BigDecimal, which is why expected maps hold BigDecimal values.
     */
    static Object parse(String json) {
        try {
            return JSON.deserialize(new StringReader(json));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, bound on the loopback address only.
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(Peer.class, "/peer/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort() + "/peer";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void webServiceClientSendsHeadersAndGzipAndKeepsTimeoutsPerAlias() {
        WebServiceClient client = new WebServiceClient();
        client.setStreamSerializer(new JSONSerializer());
        client.setLogEnabled(false);
        HttpConnectionContext context = new HttpConnectionContext();
        Properties headers = new Properties();
        headers.setProperty("Tracking-Procedure", "p1");
        context.setHeaderProperties(headers);
        context.setZipType("gzip");
        // The gzip zip type and the extra header are both checked through the servlet's recorded
        // fields straight after this call.
        assertEquals(Collections.singletonMap("echo", "hello"), client.service(new URLWrapper(base + "/xml", "ari"), Collections.singletonMap("echo", "hello"), context));
        assertEquals("gzip", seenEncoding);
        assertEquals("p1", seenTracking);

        // The new factory has settings only for alias slow, so only that call gets one-second
        // timeouts; the two-second delay then surfaces as a WebServiceInvocationException whose
        // cause is the socket timeout.
        DefaultHttpConnectionFactory factory = new DefaultHttpConnectionFactory();
        URLSetting setting = new URLSetting();
        setting.setTimeout(1);
        setting.setConnectTimeout(1);
        factory.setSettings(new HashMap<String, URLSetting>(Collections.singletonMap("slow", setting)));
        client.setHttpConnectionFactory(factory);
        try {
            client.service(new URLWrapper(base + "/slow", "slow"), "late");
            fail();
        } catch (WebServiceInvocationException e) {
            assertTrue(e.getCause() instanceof SocketTimeoutException);
        }
    }

    @Test
    public void jsonRpcClientReturnsResultOrRaisesError() {
        JSONRPCClient client = new JSONRPCClient();
        // Without a result type the sum comes back as the parsed BigDecimal; with Integer.class it
        // is converted, so 3 + 4 gives Integer 7.
        assertEquals(new BigDecimal(5), client.service(base + "/rpc", "add", 2, 3));
        assertEquals(Integer.valueOf(7), client.service(base + "/rpc", "add", Integer.class, 3, 4));
        try {
            client.service(base + "/rpc", "explode", 1);
            fail();
        } catch (JSONRPCException e) {
            assertEquals("Boom", e.getType());
            assertTrue(e.getMessage().contains("no explode"));
        }
    }

    @Test
    public void restClientGetsPutsAndDeletes() {
        RestClientImpl client = new RestClientImpl();
        // The resource id is appended to the base path as a segment, so a get of item1 reaches
        // /rest/item1 with an empty body.
        assertEquals(map("method", "GET", "path", "/rest/item1", "body", ""), client.get(base + "/rest", "item1"));
        Map<?, ?> put = (Map<?, ?>) client.put(base + "/rest", "item1", Collections.singletonMap("size", 2));
        assertEquals("PUT", put.get("method"));
        // The PUT body is the JSON of the given map, so parsing it gives size as BigDecimal 2.
        assertEquals(map("size", new BigDecimal(2)), parse((String) put.get("body")));
        assertEquals("DELETE", ((Map<?, ?>) client.delete(base + "/rest", "item1")).get("method"));
    }

    @Test
    public void simpleAndParameterClientsGetAndPost() throws IOException {
        SimpleClientImpl simple = new SimpleClientImpl();
        assertEquals(map("method", "GET", "path", "/raw?a=1", "body", ""), parse(simple.get(base + "/raw?a=1")));
        assertEquals("text", ((Map<?, ?>) parse(simple.post(base + "/raw", "text"))).get("body"));
        InputStream stream = simple.post(new URLWrapper(base + "/raw", "s3"), new ByteArrayInputStream("bytes".getBytes("UTF-8")));
        assertEquals("bytes", ((Map<?, ?>) parse(IOUtils.toString(stream, "UTF-8"))).get("body"));

        ParameterClientImpl form = new ParameterClientImpl();
        Map<String, Object> parameters = map("name", "a b", "n", 1);
        // Without a method the parameters go into the query string, form-encoded in insertion
        // order, so the space becomes +; with POST the same encoded string is sent as the body.
        assertEquals("/form?name=a+b&n=1", ((Map<?, ?>) parse(form.service(new URLWrapper(base + "/form", "form"), parameters))).get("path"));
        assertEquals("name=a+b&n=1", ((Map<?, ?>) parse(form.service(new URLWrapper(base + "/form", "form"), parameters, "POST"))).get("body"));
    }

    @Test
    public void retryExecutorRetriesThenRaisesStatusAndBody() {
        SimpleClientImpl client = new SimpleClientImpl();
        // Two retries with no wait: one first try plus two retries makes three calls to /busy, and
        // the exception of the last call is thrown.
        client.setExecutor(new RetryExecutor(2, 0));
        calls.set(0);
        try {
            client.get(base + "/busy");
            fail();
        } catch (WebServiceInvocationException e) {
            assertEquals(3, calls.get());
            assertEquals(Integer.valueOf(503), e.getStatusCode());
            // The message must carry the peer address in brackets and the response body.
            assertTrue(e.getMessage(), e.getMessage().contains("[127.0.0.1]") && e.getMessage().contains("busy"));
        }
    }
}
