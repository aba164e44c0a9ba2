/* Stand-in for the security center, written from its caller in nuke-common (SimpleSecurityCenterClient). */
package com.quasavex.stubserver.sdc;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps data in memory: POST <code>data</code> (and <code>expireTime</code>, epoch millis) stores it and answers a
 * new uuid; GET <code>uuid</code> answers the data stored under it, 404 when unknown or expired.
 */
public class SecurityCenterServlet extends HttpServlet {

    private final Map<String, Object[]> store = new ConcurrentHashMap<String, Object[]>();

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String data = req.getParameter("data");
        if (data == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "data is required");
            return;
        }
        String expireTime = req.getParameter("expireTime");
        String uuid = UUID.randomUUID().toString();
        store.put(uuid, new Object[] { data, expireTime == null ? Long.MAX_VALUE : Long.parseLong(expireTime) });
        write(resp, uuid);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String uuid = req.getParameter("uuid");
        Object[] entry = uuid == null ? null : store.get(uuid);
        if (entry != null && (Long) entry[1] < System.currentTimeMillis()) {
            store.remove(uuid);
            entry = null;
        }
        if (entry == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no data under uuid " + uuid);
            return;
        }
        write(resp, (String) entry[0]);
    }

    private void write(HttpServletResponse resp, String text) throws IOException {
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().write(text);
    }
}
