/* Stand-in for the config keeper (JSON-RPC, alias "config"), written from its caller in nuke-common (RemoteSource). */
package com.quasavex.stubserver.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Keeps the properties of each source (source key = application name) in memory, with the time of its last change.
 * POST {"method": m, "params": [...]} answers {"result": ..} or {"error": {"type", "message"}}:
 * getCurrentTimestamp(source) -> millis of the last change; getAll(source) -> {key: value}; available(source) -> whether
 * the source is kept; setProperty(source, key, value) stores the value (a new source is created).
 * Init-params: &lt;source&gt; = webapp path of a properties file loaded as that source at start.
 */
public class ConfigKeeperServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Map<String, String>> sources = new HashMap<String, Map<String, String>>();
    private final Map<String, Long> timestamps = new HashMap<String, Long>();

    @Override
    public void init() throws ServletException {
        Enumeration<String> names = getInitParameterNames();
        while (names.hasMoreElements()) {
            String source = names.nextElement();
            Properties properties = new Properties();
            try (InputStream in = getServletContext().getResourceAsStream(getInitParameter(source))) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException | NullPointerException e) {
                throw new ServletException("cannot read " + getInitParameter(source), e);
            }
            for (String key : properties.stringPropertyNames()) {
                setProperty(source, key, properties.getProperty(key));
            }
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        InputStream in = req.getInputStream();
        if ("gzip".equalsIgnoreCase(req.getHeader("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        JsonNode call = MAPPER.readTree(in);
        String method = call.path("method").asText();
        JsonNode params = call.path("params");
        String source = params.path(0).asText();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (this) {
            if ("getCurrentTimestamp".equals(method)) {
                reply.put("result", timestamps.get(source));
            } else if ("getAll".equals(method)) {
                Map<String, String> values = sources.get(source);
                reply.put("result", values == null ? null : new TreeMap<String, String>(values));
            } else if ("available".equals(method)) {
                reply.put("result", sources.containsKey(source));
            } else if ("setProperty".equals(method)) {
                setProperty(source, params.path(1).asText(), params.path(2).isNull() ? null : params.path(2).asText());
                reply.put("result", null);
            } else {
                Map<String, String> error = new LinkedHashMap<String, String>();
                error.put("type", "NoSuchMethodException");
                error.put("message", "no method " + method);
                reply.put("error", error);
            }
        }
        resp.setContentType("text/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), reply);
    }

    private synchronized void setProperty(String source, String key, String value) {
        Map<String, String> values = sources.get(source);
        if (values == null) {
            values = new HashMap<String, String>();
            sources.put(source, values);
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        Long last = timestamps.get(source);
        timestamps.put(source, Math.max(System.currentTimeMillis(), last == null ? 0 : last + 1));
    }
}
