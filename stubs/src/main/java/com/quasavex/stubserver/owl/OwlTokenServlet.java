/* Stand-in for the OWL auth server's token check, written from its callers in nuke-common (AbstractOwlAuthFilter). */
package com.quasavex.stubserver.owl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * GET ?token=JWT&clientIp=.. verifies an HS256 JWT signed with the secret of its issuer ("iss" = client key).
 * Settings (init-params): clients = key:secret[,key:secret...]; token.max.age.seconds (default 300) counted from "iat".
 * Replies {"expiresIn": seconds left} or {"errorCode": .., "errorMessage": ..}.
 */
public class OwlTokenServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, String> secrets = new HashMap<String, String>();
    private long maxAgeSeconds = 300;

    @Override
    public void init() throws ServletException {
        for (String client : getInitParameter("clients").split(",")) {
            String[] keySecret = client.trim().split(":", 2);
            secrets.put(keySecret[0], keySecret[1]);
        }
        if (getInitParameter("token.max.age.seconds") != null) {
            maxAgeSeconds = Long.parseLong(getInitParameter("token.max.age.seconds"));
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            reply.put("expiresIn", verify(req.getParameter("token")));
        } catch (TokenException e) {
            reply.put("errorCode", e.code);
            reply.put("errorMessage", e.getMessage());
        } catch (IllegalArgumentException | IOException e) {
            reply.put("errorCode", "InvalidToken");
            reply.put("errorMessage", "not base64url JSON: " + e.getMessage());
        }
        resp.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), reply);
    }

    private long verify(String token) throws IOException {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            throw new TokenException("InvalidToken", "not a JWT");
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        JsonNode header = MAPPER.readTree(decoder.decode(parts[0]));
        JsonNode claims = MAPPER.readTree(decoder.decode(parts[1]));
        if (!"HS256".equals(header.path("alg").asText())) {
            throw new TokenException("InvalidToken", "alg must be HS256");
        }
        String secret = secrets.get(claims.path("iss").asText());
        if (secret == null) {
            throw new TokenException("UnknownClient", "unknown client key " + claims.path("iss").asText());
        }
        byte[] expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 failed", e);
        }
        if (!MessageDigest.isEqual(expected, decoder.decode(parts[2]))) {
            throw new TokenException("InvalidSignature", "signature does not match");
        }
        long expiresIn = claims.path("iat").asLong() + maxAgeSeconds - System.currentTimeMillis() / 1000;
        if (expiresIn <= 0) {
            throw new TokenException("TokenExpired", "issued more than " + maxAgeSeconds + "s ago");
        }
        return expiresIn;
    }

    private static class TokenException extends IllegalArgumentException {
        private final String code;

        TokenException(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
