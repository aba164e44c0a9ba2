/*
 * Writes the request body back as the response body, byte for byte, without setting a content type
 * or a status.
 */
package com.quasavex.nuke.example.web;

import com.quasavex.nuke.common.module.web.HttpService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * An HttpService for MultipleServiceFilter: answers with the request body it reads.
 */
public class EchoService implements HttpService {

    @Override
    public void execute(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        try {
            IOUtils.copy(servletRequest.getInputStream(), servletResponse.getOutputStream());
        } catch (IOException e) {
            // The IOException is rethrown unchecked because execute declares no checked
            // exceptions.
            throw new IllegalStateException("echo failed", e);
        }
    }
}
