/* Stand-in for a DSwitch ARI channel endpoint, written from its callers in nuke-common (AbstractUpdateServiceProxy and its update proxies). */
package com.quasavex.stubserver.channel;

import com.quasavex.dswitch.ari.model.ServiceError;
import com.quasavex.dswitch.ari.soap.Body;
import com.quasavex.dswitch.ari.soap.Envelope;
import com.quasavex.dswitch.ari.utils.EnvelopeSerializer;
import com.quasavex.dswitch.ari.wrap.Request;
import com.quasavex.dswitch.ari.wrap.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the DSwitch ARI update requests (SOAP through the binding "ari", plain or gzip) and keeps each one it accepts,
 * by hotel code ("null" for requests that name none), answering an empty update response with the request's token
 * (HTTP 200, as for service errors).
 * <ul>
 * <li>POST: an update request; while failures are armed for its hotel, it answers a response carrying the service
 * error instead and keeps nothing.</li>
 * <li>GET ?hotel=H: the XML of the requests kept for H, one a line.</li>
 * <li>GET ?hotel=H&amp;fail=CODE[&amp;times=n]: the next n (1) requests for H are answered with the service error CODE.</li>
 * </ul>
 * The same from code in this class loader: {@link #received(String)}, {@link #fail(String, String, int)}.
 */
public class DSwitchChannelServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Map<String, List<Request>> RECEIVED = new ConcurrentHashMap<String, List<Request>>();
    private static final Map<String, List<String>> RECEIVED_XML = new ConcurrentHashMap<String, List<String>>();
    private static final Map<String, String> FAIL_CODES = new ConcurrentHashMap<String, String>();
    private static final Map<String, AtomicInteger> FAIL_TIMES = new ConcurrentHashMap<String, AtomicInteger>();

    private final EnvelopeSerializer serializer = new EnvelopeSerializer();

    public static List<Request> received(String hotelCode) {
        List<Request> requests = RECEIVED.get(String.valueOf(hotelCode));
        return requests == null ? Collections.<Request> emptyList() : new ArrayList<Request>(requests);
    }

    public static void fail(String hotelCode, String code, int times) {
        FAIL_CODES.put(String.valueOf(hotelCode), code);
        FAIL_TIMES.put(String.valueOf(hotelCode), new AtomicInteger(times));
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String hotel = req.getParameter("hotel");
        resp.setContentType("text/plain;charset=UTF-8");
        if (req.getParameter("fail") != null) {
            fail(hotel, req.getParameter("fail"), req.getParameter("times") == null ? 1 : Integer.parseInt(req.getParameter("times")));
            resp.getWriter().write("ok");
            return;
        }
        List<String> xml = RECEIVED_XML.get(String.valueOf(hotel));
        for (String line : xml == null ? Collections.<String> emptyList() : xml) {
            resp.getWriter().println(line);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        InputStream in = req.getInputStream();
        if ("gzip".equalsIgnoreCase(req.getHeader("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] content = read(in);
        Envelope envelope = (Envelope) serializer.unmarshal(new ByteArrayInputStream(content), "UTF-8");
        Request request = (Request) envelope.getBody().getMessage();
        String hotel = String.valueOf(request.getHotelCode());
        Response response = request.createResponse();
        AtomicInteger failures = FAIL_TIMES.get(hotel);
        if (failures != null && failures.getAndDecrement() > 0) {
            ServiceError error = new ServiceError();
            error.setCode(FAIL_CODES.get(hotel));
            error.setValue("failure armed for hotel " + hotel);
            response.setServiceErrors(Collections.singletonList(error));
        } else {
            keep(RECEIVED, hotel, request);
            keep(RECEIVED_XML, hotel, new String(content, "UTF-8").replaceAll("\\s*\n\\s*", ""));
        }
        resp.setContentType("text/xml;charset=UTF-8");
        serializer.marshal(new Envelope(new Body(response)), resp.getOutputStream(), "UTF-8");
    }

    private static <T> void keep(Map<String, List<T>> store, String hotel, T value) {
        List<T> values = store.get(hotel);
        if (values == null) {
            store.putIfAbsent(hotel, new CopyOnWriteArrayList<T>());
            values = store.get(hotel);
        }
        values.add(value);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
