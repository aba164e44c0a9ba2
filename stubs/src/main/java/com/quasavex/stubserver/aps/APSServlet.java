/* Stand-in for the APS address service (JSON-RPC, alias "aps"), written from its caller in nuke-common (module aps.APSClient). */
package com.quasavex.stubserver.aps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Keeps positions (key = address of a service, e.g. "ari.SUPPLIER.HOTEL" = a supplier endpoint) in memory.
 * POST {"method": m, "params": [...]} answers {"result": ..} or {"error": {"type", "message"}}:
 * getSinglePosition(key) -> the address or null; getPositions(prefix) -> {key without the prefix: address} of every key
 * that starts with the prefix; setPosition(key, address) stores it (null removes it).
 * Init-param positions: webapp path of a properties file loaded at start; ${name} in a value is the system property.
 */
public class APSServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private final ConcurrentSkipListMap<String, String> positions = new ConcurrentSkipListMap<String, String>();

    @Override
    public void init() throws ServletException {
        String file = getInitParameter("positions");
        if (file == null) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = getServletContext().getResourceAsStream(file)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new ServletException("cannot read " + file, e);
        }
        for (String key : properties.stringPropertyNames()) {
            Matcher matcher = PLACEHOLDER.matcher(properties.getProperty(key));
            StringBuffer value = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(value, Matcher.quoteReplacement(System.getProperty(matcher.group(1), "")));
            }
            positions.put(key, matcher.appendTail(value).toString());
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
        String key = params.path(0).asText();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if ("getSinglePosition".equals(method)) {
            reply.put("result", positions.get(key));
        } else if ("getPositions".equals(method)) {
            Map<String, String> found = new TreeMap<String, String>();
            for (Map.Entry<String, String> position : positions.tailMap(key).entrySet()) {
                if (!position.getKey().startsWith(key)) {
                    break;
                }
                found.put(position.getKey().substring(key.length()), position.getValue());
            }
            reply.put("result", found);
        } else if ("setPosition".equals(method)) {
            if (params.path(1).isTextual()) {
                positions.put(key, params.path(1).asText());
            } else {
                positions.remove(key);
            }
            reply.put("result", null);
        } else {
            Map<String, String> error = new LinkedHashMap<String, String>();
            error.put("type", "NoSuchMethodException");
            error.put("message", "no method " + method);
            reply.put("error", error);
        }
        resp.setContentType("text/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), reply);
    }
}
