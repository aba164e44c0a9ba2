package com.quasavex.nuke.common.ws.client.http;

import java.util.Properties;

/**
 * per call settings: extra request headers and the zip type of the request body
 */
public class HttpConnectionContext {
	private Properties headerProperties;
	/** "gzip" sends the body gzipped, the same as the header Content-Encoding: gzip */
	private String zipType;

	public Properties getHeaderProperties() {
		return headerProperties;
	}

	public void setHeaderProperties(Properties headerProperties) {
		this.headerProperties = headerProperties;
	}

	public String getZipType() {
		return zipType;
	}

	public void setZipType(String zipType) {
		this.zipType = zipType;
	}
}
