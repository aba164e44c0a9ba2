package com.quasavex.nuke.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the example web application once per test JVM on 127.0.0.1, as jetty:run does.
 */
public final class ExampleApp {
    private static String baseUrl;

    private ExampleApp() {
    }

    public static synchronized String start() throws Exception {
        if (baseUrl == null) {
            int port = Integer.getInteger("example.port", 18080);
            System.setProperty("example.port", String.valueOf(port));
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            connector.setPort(port);
            server.addConnector(connector);
            WebAppContext webApp = new WebAppContext("src/main/webapp", "/example");
            webApp.setParentLoaderPriority(true);
            webApp.setThrowUnavailableOnStartupException(true);
            server.setHandler(webApp);
            server.start();
            baseUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/example";
        }
        return baseUrl;
    }
}
