package com.quasavex.nuke.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Runs the example web application once per test JVM on 127.0.0.1 (a free port, or -Dexample.port), as jetty:run does;
 * the port is published as the system property example.port, which the settings pointing at the example's own stand-ins read.
 */
public final class ExampleApp {
    private static String baseUrl;
    private static WebAppContext webApp;

    private ExampleApp() {
    }

    /**
     * The null check runs under the class lock, so concurrent tests start one server. If start
     * throws, baseUrl stays null and the next call tries again.
     */
    public static synchronized String start() throws Exception {
        if (baseUrl == null) {
            // A preset -Dexample.port wins. Otherwise a free port is probed and closed, then bound
            // again. The property is set before start so the web app's settings can read it.
            int port = Integer.getInteger("example.port", freePort());
            System.setProperty("example.port", String.valueOf(port));
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            connector.setPort(port);
            server.addConnector(connector);
            webApp = new WebAppContext("src/main/webapp", "/example");
            // Parent-first loading gives the web app the test's classes, so beans from bean() cast
            // to the test's types.
            webApp.setParentLoaderPriority(true);
            // A failed web app startup makes server.start throw instead of leaving the app
            // unavailable.
            webApp.setThrowUnavailableOnStartupException(true);
            server.setHandler(webApp);
            server.start();
            baseUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/example";
        }
        return baseUrl;
    }

    /** A bean of the running example's root Spring context. */
    public static <T> T bean(String name, Class<T> type) throws Exception {
        start();
        return WebApplicationContextUtils.getRequiredWebApplicationContext(webApp.getServletContext()).getBean(name, type);
    }

    private static int freePort() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
