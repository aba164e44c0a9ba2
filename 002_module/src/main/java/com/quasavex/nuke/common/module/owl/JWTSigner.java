/*
 * Builds HS256-signed JSON Web Tokens. The JSON header and claims are each UTF-8 encoded and
 * Base64url-encoded, then joined with a dot. That string is signed with HMAC-SHA256 keyed by the
 * client secret, giving header.claims.signature. sign fills in subject, issuer, issued-at and a
 * random id before delegating to signClaims.
 */
package com.quasavex.nuke.common.module.owl;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.sourceforge.plastosome.json.JSON;

/**
 * JWT signer utility
 *
 */
public class JWTSigner {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final String HMAC_SHA_256 = "HmacSHA256";

    /**
     * sub holds the subject, iss the client key, and iat whole seconds from integer division of
     * the millisecond clock, so 5999 ms gives 5.
     */
    public static String sign(String subject, String clientKey,
                              String clientSecret) {
        Map<String, Object> claims = new HashMap<String, Object>();
        claims.put("sub", subject);
        claims.put("iss", clientKey);
        // Issued-at in seconds
        claims.put("iat", new BigDecimal(System.currentTimeMillis() / 1000));

        // Random token id, so every signed token differs
        claims.put("tid", UUID.randomUUID().toString().toLowerCase().replaceAll("-", ""));

        return signClaims(claims, clientSecret);
    }

    public static String signClaims(Map<String, Object> claims,
                                    String clientSecret) {
        Map<String, Object> header = new HashMap<String, Object>();
        header.put("alg", "HS256");
        header.put("typ", "JWT");

        // The URL-safe alphabet replaces + and / with - and _.
        Base64.Encoder urlEncoder = Base64.getUrlEncoder();

        String headerBase64 = urlEncoder.encodeToString(toJson(header)
                .getBytes(UTF8));
        String claimsBase64 = urlEncoder.encodeToString(toJson(claims).getBytes(UTF8));

        // The signature covers the encoded header and claims exactly as they appear in the
        // returned token.
        String signature = urlEncoder.encodeToString(sign(headerBase64 + "." + claimsBase64, clientSecret));

        return headerBase64 + "." + claimsBase64 + "." + signature;
    }

    static byte[] sign(String signingInput, String clientSecret) {
        try {
            // A new Mac is created per call, because Mac instances keep state and are not meant to
            // be shared across threads.
            Mac mac = Mac.getInstance(HMAC_SHA_256);
            mac.init(new SecretKeySpec(clientSecret.getBytes(UTF8), HMAC_SHA_256));
            return mac.doFinal(signingInput.getBytes(UTF8));
        } catch (Exception e) {
            // Any failure, such as an unusable key, is rethrown unchecked with the signing input
            // in the message.
            throw new IllegalStateException("Calculate signature of [" + signingInput + "] failed use " + HMAC_SHA_256, e);
        }
    }

    static String toJson(Map<String, Object> obj) {
        try {
            StringWriter sw = new StringWriter();
            // Key order in the output follows the map's iteration order, which for the HashMaps
            // built here is not insertion order.
            JSON.serialize(sw, obj);
            return sw.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Serialize " + obj + " to json failed", e);
        }
    }
}
