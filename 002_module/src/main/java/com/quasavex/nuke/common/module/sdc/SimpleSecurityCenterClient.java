/*
 * Sends data to a remote service and reads it back by uuid, over HTTP through a ParameterClient.
 * Both calls build a parameter map and send it to the same service path on the configured base
 * URL, and both return the raw response string. The base URL must be supplied, through the
 * constructor or setServiceUrl, before either call. The client can be swapped with setClient.
 */
package com.quasavex.nuke.common.module.sdc;

import com.quasavex.nuke.common.ws.client.ParameterClient;
import com.quasavex.nuke.common.ws.client.ParameterClientImpl;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.google.common.collect.Maps;

import java.util.Map;

import org.joda.time.DateTime;

public class SimpleSecurityCenterClient implements SecurityCenterClient {
	
	public static final String SECURITY_CENTER = "security.center";
	
	private String serviceUrl;
	
	private ParameterClient client = new ParameterClientImpl();
	
	public SimpleSecurityCenterClient() {
	}
	
	public SimpleSecurityCenterClient(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
	@Override
	public String store(String data, DateTime experation) {
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("data", data);
		if (experation != null) {
			parameters.put("expireTime", experation.getMillis());
		}
		// Uses POST, while get uses GET with the same path, so the HTTP method alone tells the two
		// operations apart.
		return client.service(new URLWrapper(serviceUrl, "security.center"), parameters, "POST");
	}

	@Override
	public String get(String uuid) {
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("uuid", uuid);
		return client.service(new URLWrapper(serviceUrl, "security.center"), parameters, "GET");
	}
	
	public void setClient(ParameterClient client) {
		this.client = client;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
}
