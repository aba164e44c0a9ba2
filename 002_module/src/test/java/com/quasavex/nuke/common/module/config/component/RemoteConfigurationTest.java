/*
 * Serves a minimal JSON-RPC config keeper from an embedded Jetty server. It checks that
 * RemoteConfiguration loads its values and reloads them only when the keeper's timestamp changes.
 * The servlet answers each POST by looking for a method name in the raw body. The timestamp call
 * returns timestamp, the availability call returns true, and anything else returns VALUES as a
 * JSON object. The test changes VALUES and timestamp directly to steer what the next call sees.
 */
package com.quasavex.nuke.common.module.config.component;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.config.ConfigurationListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * RemoteConfiguration over RemoteSource against a JSON-RPC config keeper peer on 127.0.0.1.
 */
public class RemoteConfigurationTest {

    /** the keeper's state: key -> value, and the source timestamp */
    static final Map<String, String> VALUES = new TreeMap<String, String>();

    /**
     * Volatile because the test thread writes it and the server's request threads read it.
     */
    static volatile long timestamp = 1000;

    private Server server;

    private String url;

    @Before
    public void start() throws Exception {
        VALUES.clear();
        VALUES.put("perf.alias", "a");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port. getLocalPort reads that port back
        // once the server has started.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                String body = IOUtils.toString(request.getInputStream(), "UTF-8");
                String result;
                // The quoted method name is matched as plain text in the request body, with no
                // JSON parsing.
                if (body.contains("\"getCurrentTimestamp\"")) {
                    result = String.valueOf(timestamp);
                } else if (body.contains("\"available\"")) {
                    result = "true";
                } else {
                    StringBuilder map = new StringBuilder("{");
                    for (Map.Entry<String, String> entry : VALUES.entrySet()) {
                        // Writes each entry as "key":"value". A comma goes before every entry
                        // after the first, and map.length() > 1 becomes true once anything follows
                        // the opening brace.
                        map.append(map.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":\"").append(entry.getValue()).append('"');
                    }
                    result = map.append('}').toString();
                }
                response.setContentType("text/json");
                // Every reply wraps the result in an object under "result".
                response.getWriter().write("{\"result\":" + result + "}");
            }
        }), "/configkeeper.rpc");
        server.setHandler(context);
        server.start();
        url = "http://127.0.0.1:" + connector.getLocalPort() + "/configkeeper.rpc";
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** Values come from the keeper; a newer keeper timestamp brings the changed keys to the listener. */
    @Test
    public void loadsAndReloads() {
        RemoteConfiguration configuration = new RemoteConfiguration("perf.standard", new RemoteSource(url, "perf.standard"), false);
        final List<String> updates = new ArrayList<String>();
        configuration.addListener(new ConfigurationListener() {
            public void notifyInit(Configuration c) {
            }

            public void notifyUpdate(Configuration c, String key) {
                updates.add(key + "=" + c.getString(key));
            }
        });
        configuration.init();
        // The loaded map holds exactly the one key the keeper serves.
        assertEquals("{perf.alias=a}", configuration.toStringMap().toString());

        VALUES.put("perf.alias", "b");
        // The keeper's timestamp is still 1000, so this check is expected to bring no update even
        // though the value changed.
        configuration.checkReload();
        assertEquals("[]", updates.toString());

        timestamp = 2000;
        // With a newer timestamp, the reload fetches the map again and reports the one changed key
        // with its new value.
        configuration.checkReload();
        assertEquals("[perf.alias=b]", updates.toString());
    }
}
