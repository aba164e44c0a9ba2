/*
 * Hostname verifier that logs at debug level and then delegates each check to the platform's
 * default HttpsURLConnection verifier, returning that verifier's decision unchanged.
 */
package com.quasavex.nuke.common.ws.client.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.slf4j.LoggerFactory;

public final class AlwaysTrustHostnameVerifier implements HostnameVerifier {
	/**
	 * Captured once when the class initializes, so a default verifier installed later through
	 * HttpsURLConnection is not used by this class.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostName, SSLSession sslSession) {

		LoggerFactory.getLogger(getClass()).debug("Verifying host name with the platform default verifier");
		return PLATFORM_VERIFIER.verify(hostName, sslSession);
	}
}
