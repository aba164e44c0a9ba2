/* Stand-in for the remote reservation store ("nest" supplier.rpc), written from its callers in nuke-common (HotelReservationRemoteServiceProxy). */
package com.quasavex.stubserver.reservation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON-RPC over POST {"method": .., "params": [..]}, answering {"result": ..} or {"error": {"type", "message"}}:
 * saveHotelReservations(list) keeps each split reservation by derbyReservationId and splitDerbyReservationId
 * (the latest wins); findHotelReservations(derbyReservationId) returns them; saveStreamLogs(list) keeps the logs.
 * GET ?derbyReservationId=.. shows what is kept for one reservation.
 */
public class ReservationStoreServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Map<String, Object>> reservations = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Map<String, List<Object>> streamLogs = new ConcurrentHashMap<String, List<Object>>();

    @Override
    @SuppressWarnings("unchecked")
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Map<String, Object> call = MAPPER.readValue(req.getInputStream(), Map.class);
        String method = (String) call.get("method");
        List<Object> params = call.get("params") == null ? Collections.emptyList() : (List<Object>) call.get("params");
        Map<String, Object> answer = new HashMap<String, Object>();
        if ("saveHotelReservations".equals(method)) {
            for (Object each : (List<Object>) params.get(0)) {
                Map<String, Object> reservation = (Map<String, Object>) each;
                kept(reservations, (String) reservation.get("derbyReservationId"))
                        .put(String.valueOf(reservation.get("splitDerbyReservationId")), reservation);
            }
            answer.put("result", null);
        } else if ("findHotelReservations".equals(method)) {
            Map<String, Object> found = reservations.get(String.valueOf(params.get(0)));
            answer.put("result", found == null ? new ArrayList<Object>() : new ArrayList<Object>(found.values()));
        } else if ("saveStreamLogs".equals(method)) {
            for (Object each : (List<Object>) params.get(0)) {
                String key = String.valueOf(((Map<String, Object>) each).get("derbyReservationId"));
                if (!streamLogs.containsKey(key)) {
                    streamLogs.put(key, Collections.synchronizedList(new ArrayList<Object>()));
                }
                streamLogs.get(key).add(each);
            }
            answer.put("result", null);
        } else {
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("type", "NoSuchMethod");
            error.put("message", "no method " + method);
            answer.put("error", error);
        }
        resp.setContentType("text/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), answer);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String key = req.getParameter("derbyReservationId");
        Map<String, Object> shown = new LinkedHashMap<String, Object>();
        Map<String, Object> found = reservations.get(String.valueOf(key));
        shown.put("reservations", found == null ? new ArrayList<Object>() : found.values());
        shown.put("streamLogs", streamLogs.containsKey(key) ? streamLogs.get(key) : new ArrayList<Object>());
        resp.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), shown);
    }

    private static Map<String, Object> kept(Map<String, Map<String, Object>> store, String key) {
        Map<String, Object> kept = store.get(key);
        if (kept == null) {
            kept = new ConcurrentHashMap<String, Object>();
            store.put(key, kept);
        }
        return kept;
    }
}
