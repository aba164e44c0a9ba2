/* Stand-in for the S3 gateway, written from its callers in nuke-common (FetchOffsetManagerS3Impl, S3ResourceService). */
package com.quasavex.stubserver.s3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * One object store (in memory) behind three entries; map the servlet to all three:
 * <ul>
 * <li><code>/resource/PATH</code>: POST stores the body (with its content type) at PATH, GET returns it; a PATH never
 * stored gives an empty body (callers read blank content as "nothing stored yet").</li>
 * <li><code>/s3gate.rpc</code>: JSON-RPC <code>storeResource(path, object)</code> stores the object as JSON at path.</li>
 * <li><code>/object.rpc</code>: JSON-RPC <code>store(path, object)</code> the same; <code>get(path)</code> returns the
 * JSON object stored at path (null if none).</li>
 * </ul>
 */
public class S3GatewayServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, byte[]> contents = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> contentTypes = new ConcurrentHashMap<String, String>();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = key(req.getPathInfo());
        byte[] content = contents.get(path);
        if (content == null) {
            content = new byte[0];
        }
        resp.setContentType(contentTypes.containsKey(path) ? contentTypes.get(path) : "application/octet-stream");
        resp.setContentLength(content.length);
        resp.getOutputStream().write(content);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if ("/resource".equals(req.getServletPath())) {
            store(key(req.getPathInfo()), read(req.getInputStream()), req.getContentType());
            return;
        }
        JsonNode request = MAPPER.readTree(req.getInputStream());
        String method = request.path("method").asText();
        JsonNode params = request.path("params");
        ObjectNode reply = MAPPER.createObjectNode();
        if ("storeResource".equals(method) || "store".equals(method)) {
            store(key(params.path(0).asText()), MAPPER.writeValueAsBytes(params.path(1)), "application/json");
            reply.putNull("result");
        } else if ("get".equals(method)) {
            byte[] content = contents.get(key(params.path(0).asText()));
            reply.set("result", content == null ? null : MAPPER.readTree(content));
        } else {
            ObjectNode error = reply.putObject("error");
            error.put("type", "NoSuchMethod");
            error.put("message", "no method [" + method + "] at " + req.getServletPath());
        }
        resp.setContentType("text/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), reply);
    }

    private void store(String path, byte[] content, String contentType) {
        contents.put(path, content);
        contentTypes.put(path, contentType == null ? "application/octet-stream" : contentType);
    }

    private static String key(String path) {
        return path == null ? "/" : path.startsWith("/") ? path : "/" + path;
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
