/*
 * Authorizes each HTTP request by sending a token taken from it, along with the caller's resolved
 * IP, to a configured verification URL, and lets the request through only if the JSON reply has no
 * errorCode. Subclasses decide how the authorization value is read from the request and how the
 * token is extracted from it. Successful checks are cached per IP-and-authorization pair until the
 * expiry the server returns, and the whole cache is emptied once it grows past a configured size.
 * Requests pass unchecked when no URL is configured or when the URI ends in status.ci. init must
 * run before doFilter, because it creates the HTTP client used for verification.
 */
package com.quasavex.nuke.common.module.owl;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.ws.client.SimpleClient;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;
import com.google.common.net.InetAddresses;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OWL authorization filter based on JWT.
 * Verifies the request authorization at the OWL auth server.
 *
 */
public abstract class AbstractOwlAuthFilter implements Filter {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    protected static final String HEADER_X_FORWARDED_FOR = "X-Forwarded-For";
    protected static final String HEADER_AUTHORIZATION = "Authorization";
    protected static final String CONFIG_KEY_OWL_URL = "owl.url";
    protected static final String CONFIG_KEY_OWL_AUTHORIZATION_CACHE_SIZE = "owl.auth.filter.authorization.cache.size";
    /**
     * Default threshold when the size key is not configured; exceeding it empties the cache
     * entirely rather than trimming it.
     */
    protected static final int MAX_AUTHORIZATION_CACHE_SIZE = 10000;
    /**
     * Requests whose URI ends with this suffix skip authorization
     */
    protected static final String URI_SUFFIX_STATUS_CI = "status.ci";

    /**
     * JSON keys read from the verification reply.
     */
    private static final String OWL_EXPIRES_IN_SECONDS = "expiresIn";
    private static final String OWL_ERROR_MESSAGE = "errorMessage";
    private static final String OWL_ERROR_CODE = "errorCode";

    /**
     * Cache for authorization, store the authorization may expire-time.
     * Key is : clientIp + ":" + authorization
     * Value is : future expire-DateTime
     */
    private final Map<String, DateTime> authorizationCache = Collections.synchronizedMap(new HashMap<String, DateTime>());

    private SimpleClient simpleClient;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.simpleClient = createSimpleClient();
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;

        String clientIp = getClientIp(httpServletRequest);

        String owlUrl = getOwlUrl();
        // This bypass happens before the authorization value or the cache is read.
        if (StringUtils.isBlank(owlUrl) || httpServletRequest.getRequestURI().endsWith(URI_SUFFIX_STATUS_CI)) {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }

        String authorization = getAuthorization(httpServletRequest);
        // Cache for authorization
        String cacheKey = clientIp + ":" + authorization;
        // The client IP is part of the key, so the same token arriving from another address is
        // verified again; a null authorization still forms a key ending in ":null".
        DateTime expiresAfterDateTime = authorizationCache.get(cacheKey);
        // An entry counts only while its expiry is still in the future; expired entries fall
        // through to a fresh verification.
        if (expiresAfterDateTime != null && expiresAfterDateTime.isAfterNow()) {
            logger.debug("Authorization cache found for request URI: {}, clientIp: {}", httpServletRequest.getRequestURI(), clientIp);
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // Drops an expired entry so it does not linger until the next size-triggered clear.
        authorizationCache.remove(cacheKey);

        clearAuthorizationCacheIfNeed();

        String jwt = getJwt(authorization);

        Map<String, Object> jwtVerifyResponse = verifyJwt(owlUrl, jwt, clientIp);
        // Any non-null errorCode ends the request with 401 and a body of "code: message", for
        // example "E1: expired", and the chain is not called.
        if (jwtVerifyResponse.get(OWL_ERROR_CODE) != null) {
            String content = jwtVerifyResponse.get(OWL_ERROR_CODE) + ": " + jwtVerifyResponse.get(OWL_ERROR_MESSAGE);
            httpServletResponse.setStatus(401);
            httpServletResponse.getWriter().print(content);
            return;
        }

        // Only successful verifications reach the cache.
        cacheAuthorizationCacheIfNeed(cacheKey, jwtVerifyResponse);

        filterChain.doFilter(servletRequest, servletResponse);

    }

    private void cacheAuthorizationCacheIfNeed(String cacheKey, Map<String, Object> jwtVerifyResponse) {
        try {
            // Reads expiresIn through toString, so a number or a numeric string both work; a
            // missing key throws here and lands in the catch, leaving the request allowed but
            // uncached.
            Integer expiresInSeconds = Integer.valueOf(jwtVerifyResponse.get(OWL_EXPIRES_IN_SECONDS).toString());
            // Zero or negative lifetimes are not cached.
            if (expiresInSeconds > 0) {
                authorizationCache.put(cacheKey, new DateTime().plusSeconds(expiresInSeconds));
            }
        } catch (Exception e) {
            logger.warn("Parse [" + OWL_EXPIRES_IN_SECONDS + "] failed from JWT verify response: " + jwtVerifyResponse);
        }
    }

    private void clearAuthorizationCacheIfNeed() {
        if (authorizationCache.size() > getMaxAuthorizationCacheSize()) {
            synchronized (authorizationCache) {
                // Rechecked under the map's own monitor, the same lock synchronizedMap uses, so
                // concurrent callers that passed the first check do not clear it again.
                if (authorizationCache.size() > getMaxAuthorizationCacheSize()) {
                    authorizationCache.clear();
                }
            }
        }
    }

    private String getClientIp(HttpServletRequest request) {
        String xForwardedFor = request.getHeader(HEADER_X_FORWARDED_FOR);
        String remoteAddr = request.getRemoteAddr();
        String clientIp = remoteAddr;
        if (StringUtils.isNotBlank(xForwardedFor)) {
            // only proxies at internal addresses are trusted to append the address they saw: read it from the right
            String[] forwardedFor = xForwardedFor.split(",");
            for (int i = forwardedFor.length - 1; i >= 0 && isInternal(clientIp); i--) {
                clientIp = forwardedFor[i].trim();
            }
        }
        logger.info("Owl filter for URI: {}, xForwardedFor: {}, remoteAddr: {}, clientIp: {}",
                new Object[]{request.getRequestURI(), xForwardedFor, remoteAddr, clientIp});
        return clientIp;
    }

    private static boolean isInternal(String ip) {
        // Entries that are not IP literals, such as hostnames, count as external, so the walk
        // stops on them and keeps them.
        if (!InetAddresses.isInetAddress(ip)) {
            return false;
        }
        InetAddress address = InetAddresses.forString(ip);
        return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress();
    }

    /**
     * Verify JWT token at the OWL auth server; an error response carries errorCode and errorMessage
     */
    private Map<String, Object> verifyJwt(String owlUrl, String jwt, String clientIp) {
        try {
            // A missing token is sent as an empty parameter, leaving rejection to the server.
            if (jwt == null) {
                jwt = "";
            }
            String url = owlUrl + "?token=" + URLEncoder.encode(jwt, "UTF-8")
                    + "&clientIp=" + URLEncoder.encode(String.valueOf(clientIp), "UTF-8");
            String rs = simpleClient.get(url);
            Map<String, Object> json = (Map<String, Object>) JSON.deserialize(new StringReader(rs));
            return json;
        } catch (Exception e) {
            // Network, parse and cast failures all surface from doFilter as this exception rather
            // than as a 401.
            throw new IllegalStateException("Verify JWT at Owl auth server failed", e);
        }
    }

    /**
     * Its result becomes part of the cache key.
     */
    protected abstract String getAuthorization(HttpServletRequest httpServletRequest);

    /**
     * May return null; verifyJwt sends null as an empty token.
     */
    protected abstract String getJwt(String authorization);

    @Override
    public void destroy() {

    }

    /**
     * Protected so subclasses can supply a different client.
     */
    protected SimpleClientImpl createSimpleClient() {
        return new SimpleClientImpl();
    }

    private String getOwlUrl() {
        return ApplicationConfiguration.get().getProperty(CONFIG_KEY_OWL_URL);
    }

    private int getMaxAuthorizationCacheSize() {
        return ApplicationConfiguration.get().getInteger(CONFIG_KEY_OWL_AUTHORIZATION_CACHE_SIZE, MAX_AUTHORIZATION_CACHE_SIZE);
    }
}
