/*
 * Tests which client address OwlAuthFilter sends along when it verifies a bearer token. The
 * filter's client is replaced by one that records each URL it is asked for and answers with an
 * InvalidToken error, so every request ends with 401. clientIpAskedFor returns the clientIp value
 * from the last recorded URL. owl.url is set on the shared ApplicationConfiguration before init,
 * and it is cleared after each test.
 */
package com.quasavex.nuke.common.module.owl;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class OwlAuthFilterTest {

    private final List<String> asked = new ArrayList<String>();

    private final OwlAuthFilter filter = new OwlAuthFilter() {
        @Override
        protected SimpleClientImpl createSimpleClient() {
            return new SimpleClientImpl() {
                @Override
                public String get(String url) {
                    asked.add(url);
                    // An error answer makes the filter reject the request, which the 401 check in
                    // clientIpAskedFor relies on.
                    return "{\"errorCode\":\"InvalidToken\",\"errorMessage\":\"expired\"}";
                }
            };
        }
    };

    private String clientIpAskedFor(String remoteAddr, String xForwardedFor) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/secure/ping");
        request.setRemoteAddr(remoteAddr);
        request.addHeader("X-Forwarded-For", xForwardedFor);
        request.addHeader("Authorization", "Bearer a.b.c");
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, new MockFilterChain());
        assertEquals(401, response.getStatus());
        String url = asked.get(asked.size() - 1);
        // Takes everything after "&clientIp=", so clientIp must be the last parameter of the URL.
        return url.substring(url.indexOf("&clientIp=") + "&clientIp=".length());
    }

    @After
    public void clearOwlUrl() {
        // ApplicationConfiguration.get() is shared, so the value set by a test would otherwise
        // remain for later tests.
        ApplicationConfiguration.get().clearProperty("owl.url");
    }

    /** The token is verified for the address that reached us or that a proxy of ours saw, never for one the client wrote. */
    @Test
    public void theClientAddressIsTheOneThatTheInternalProxiesSaw() throws Exception {
        ApplicationConfiguration.get().setProperty("owl.url", "http://owl.invalid/token");
        // owl.url is set before init(null) is called.
        filter.init(null);
        // The request comes straight from a public address, so the X-Forwarded-For value the
        // client wrote is ignored.
        assertEquals("203.0.113.7", clientIpAskedFor("203.0.113.7", "198.51.100.2"));
        assertEquals("203.0.113.7", clientIpAskedFor("10.0.0.5", "198.51.100.2, 203.0.113.7, 10.0.0.9"));
    }
}
