/*
 * Reads Basic credentials of the form subject:clientKey:clientSecret and signs a fresh token from
 * them locally with JWTSigner; the base filter then sends that token for verification. The decoded
 * credential string, not the token, forms the cache key. A cached request therefore skips both
 * signing and the remote call.
 */
package com.quasavex.nuke.common.module.owl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Typical OWL Authorization Filter, support SSL, extract JWT token from HTTP headers.
 * "Authorization: Basic ${BASE_64_KEY_VALUE_HASH}"
 * BASE_64_KEY_VALUE_HASH stands for BASE64(youServiceSubject:clientKey:clientSecret)
 * Service subject, clientKey and clientSecret are authorized in OWL auth server.
 *
 */
public class OwlHttpsBasicAuthFilter extends AbstractOwlAuthFilter {

    /**
     * Any text after "Basic " is accepted here; a wrong shape only fails later, at the split in
     * getJwt.
     */
    private static final String HEADER_AUTHORIZATION_REGEX = "^Basic (.*)$";
    private static final int HEADER_AUTHORIZATION_REGEX_GROUP = 1;

    @Override
    protected String getAuthorization(HttpServletRequest httpServletRequest){
        String authorizationHeader = httpServletRequest.getHeader(HEADER_AUTHORIZATION);
        if (StringUtils.isBlank(authorizationHeader)) {
            return null;
        }

        String authorization = null;
        Pattern pattern = Pattern.compile(HEADER_AUTHORIZATION_REGEX);
        Matcher matcher = pattern.matcher(authorizationHeader);
        if (matcher.matches()) {
            /**
             * Format is BASE_64("subject" + ":" + clientKey + ":" + clientSecret)
             */
            authorization = matcher.group(HEADER_AUTHORIZATION_REGEX_GROUP);
            authorization = new String(Base64.decodeBase64(authorization.getBytes(JWTSigner.UTF8)), JWTSigner.UTF8);
        }
        // An empty decode, or a header that did not match, ends as null.
        if (StringUtils.isBlank(authorization)) {
            authorization = null;
        }
        return authorization;
    }

    /**
     * 解析获取有效的JWT
     *
     * @return JWT的token字符串
     */
    @Override
    protected String getJwt(String authorization) {
        if(StringUtils.isBlank(authorization)){
            return null;
        }
        // split drops trailing empty strings, so "svc:k1:" gives two parts and returns null, as
        // does a secret containing a colon. "svc:k1:s1" gives subject svc, key k1 and secret s1.
        String[] parts = authorization.split(":");
        if(parts.length!=3){
            return null;
        }
        String subject = parts[0];
        String clientKey = parts[1];
        String clientSecret = parts[2];

        // Every call signs with a new iat and tid, so the token differs on each cache miss.
        String jwt = JWTSigner.sign(subject, clientKey, clientSecret);
        return jwt;
    }
}
