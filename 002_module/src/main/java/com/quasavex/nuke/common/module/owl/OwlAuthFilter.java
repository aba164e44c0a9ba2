/*
 * Takes the token from an "Authorization: Bearer" header and uses it both as the cache credential
 * and, unchanged, as the token to verify.
 */
package com.quasavex.nuke.common.module.owl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Typical OWL Authorization Filter, extract JWT token from HTTP headers.
 * "Authorization: Bearer ${TOKEN}"
 *
 */
public class OwlAuthFilter extends AbstractOwlAuthFilter {

    /**
     * Needs three non-empty, dot-free segments: "Bearer aa.bb.cc" yields "aa.bb.cc", while "Bearer
     * aa.bb" or a lowercase "bearer" yields null.
     */
    private static final String HEADER_AUTHORIZATION_REGEX = "^Bearer (([^.]+)\\.([^.]+)\\.([^.]+))$";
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
            authorization = matcher.group(HEADER_AUTHORIZATION_REGEX_GROUP);
        }
        return authorization;
    }

    @Override
    protected String getJwt(String authorization) {
        return authorization;
    }
}
