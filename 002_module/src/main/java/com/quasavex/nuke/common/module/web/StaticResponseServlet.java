package com.quasavex.nuke.common.module.web;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class StaticResponseServlet extends HttpServlet {

    public static final String CLASSPATH_PREFIX = "classpath:";
    public static final String FILEPATH_PREFIX = "file://";

    /**
     * Holds the configured location from init and must be set before the first request.
     */
    private String filePath;

    @Override
    public void init (ServletConfig config) throws ServletException {
        filePath = config.getInitParameter("response.file");
    }

    @Override
    protected void service (HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // A new stream is opened for each request. Only the body is written; no content type or
        // length is set.
        InputStream responseStream = getStaticStream();
        try {
            IOUtils.copy(responseStream, resp.getOutputStream());
        } finally {
            IOUtils.closeQuietly(responseStream);
            // The response output is closed once the copy finishes.
            IOUtils.closeQuietly(resp.getOutputStream());
        }
    }

    protected InputStream getStaticStream () throws IOException {
        InputStream responseStream;
        if (filePath.startsWith(CLASSPATH_PREFIX)) {
            responseStream = Thread.currentThread().getContextClassLoader().
                    getResourceAsStream(filePath.substring(CLASSPATH_PREFIX.length()));
        } else if (filePath.startsWith(FILEPATH_PREFIX)) {
            responseStream = new FileInputStream(filePath.substring(FILEPATH_PREFIX.length()));
        } else {
            // Any other value must be a URL that java.net.URL can open.
            responseStream = new URL(filePath).openStream();
        }
        return responseStream;
    }
}
