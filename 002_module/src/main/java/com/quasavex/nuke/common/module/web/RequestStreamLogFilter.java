/*
 * Reads the whole HTTP request body into memory, decompresses it when the request says it is
 * gzip-encoded, and passes the text and request URI to a RequestPersistService. It then sends a
 * proxy of the request down the filter chain, so later code can still read the body. The service
 * is looked up once in init, through WebUtils and the "factory" init parameter. The proxy serves
 * getInputStream and getReader from the buffered raw bytes. For form-encoded bodies it also
 * answers getParameter* calls from the query string plus body, and every other call goes to the
 * wrapped request. Non-HTTP requests pass through unchanged.
 */
package com.quasavex.nuke.common.module.web;

import com.quasavex.nuke.common.module.web.persist.RequestPersistService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

public class RequestStreamLogFilter implements Filter {

    protected RequestPersistService requestPersistService;

    @Override
    public void init (FilterConfig filterConfig) throws ServletException {
        // A missing "factory" parameter arrives as null, and WebUtils then falls back to its
        // Spring-backed default.
        requestPersistService = WebUtils.getBeanFactory(filterConfig.getInitParameter("factory")).getBean(RequestPersistService.class);
    }

    @Override
    public void doFilter (ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if (servletRequest instanceof HttpServletRequest) {
            final HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;

            // UTF-8 is used when the request declares no encoding; the same charset later decodes
            // form parameters.
            String charset = httpServletRequest.getCharacterEncoding();
            if (charset == null)
                charset = "UTF-8";

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ServletInputStream inputStream = httpServletRequest.getInputStream();
            // This consumes the container's stream, which is why the chain must receive the proxy
            // rather than the original request.
            IOUtils.copy(inputStream, byteArrayOutputStream);
            IOUtils.closeQuietly(inputStream);

            String string;

            // The header match ignores case. Any other encoding, or none, is decoded directly as
            // text.
            if (httpServletRequest.getHeader("Content-Encoding") != null && httpServletRequest.getHeader("Content-Encoding").equalsIgnoreCase("gzip")) {
                GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
                string = IOUtils.toString(input, charset);
                IOUtils.closeQuietly(input);
            } else {
                string = byteArrayOutputStream.toString(charset);
            }

            // Saving happens before the chain runs, so an exception thrown here leaves doFilter
            // and the chain is never called.
            requestPersistService.saveRequestStream(httpServletRequest.getRequestURI(), string);
            // Holds the undecoded bytes, so a gzip body is still compressed here. getInputStream
            // and getReader share this one stream, so the body can be read only once in total
            // across both.
            final InputStream requestStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            // The query string is put in front of the body. For example, query "a=1" and body
            // "b=2" give "a=1&b=2". For a non-form content type this is null, and parameter calls
            // go to the wrapped request.
            final String form = httpServletRequest.getContentType() != null && httpServletRequest.getContentType().toLowerCase().startsWith("application/x-www-form-urlencoded")
                    ? (httpServletRequest.getQueryString() == null ? "" : httpServletRequest.getQueryString() + "&") + string : null;
            final String formCharset = charset;

            servletRequest = (ServletRequest) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{HttpServletRequest.class}, new InvocationHandler() {

                @Override
                public Object invoke (Object proxy, Method method, Object[] args) throws Throwable {

                    if (method.getName().equals("getInputStream")) {
                        String charset = httpServletRequest.getCharacterEncoding();
                        if (charset == null)
                            charset = "UTF-8";
                        return new ServletInputStream() {
                            @Override
                            public int read () throws IOException {
                                return requestStream.read();
                            }
                        };
                    } else if (method.getName().equals("getReader")) {
                        // No charset is passed, so the reader decodes with the platform default.
                        return new BufferedReader(new InputStreamReader(requestStream));
                    } else if (form != null && method.getName().startsWith("getParameter")) {
                        // The form is parsed again on every parameter call.
                        Map<String, String[]> parameters = parseParameters(form, formCharset);
                        if (method.getName().equals("getParameterMap"))
                            return parameters;
                        if (method.getName().equals("getParameterNames"))
                            return Collections.enumeration(parameters.keySet());
                        // args[0] is the parameter name.
                        String[] values = parameters.get(args[0]);
                        // For "a=1&a=2", getParameter("a") returns "1" and getParameterValues("a")
                        // returns both values. An absent name returns null from either.
                        return method.getName().equals("getParameterValues") || values == null ? values : values[0];
                    }

                    return method.invoke(httpServletRequest, args);
                }
            });
        }
        // For HTTP requests, servletRequest now holds the proxy.
        filterChain.doFilter(servletRequest, servletResponse);

    }

    /**
     * Splits on "&", skips empty pieces and URL-decodes names and values. A piece without "=" gets
     * an empty value, and repeated names collect their values in arrival order. For example,
     * "x&y=1&y=2&" gives x=[""] and y=["1","2"]. The LinkedHashMap keeps names in first-seen
     * order.
     */
    private static Map<String, String[]> parseParameters (String form, String charset) throws IOException {
        Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), charset);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), charset);
            String[] values = parameters.get(name);
            parameters.put(name, values == null ? new String[]{value} : (String[]) ArrayUtils.add(values, value));
        }
        return parameters;
    }

    @Override
    public void destroy () {
    }
}
