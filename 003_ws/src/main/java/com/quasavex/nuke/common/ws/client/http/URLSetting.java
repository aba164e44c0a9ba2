package com.quasavex.nuke.common.ws.client.http;

/**
 * timeouts of one alias, in seconds
 */
public class URLSetting {
	/** read timeout, seconds */
	private int timeout;
	/** connect timeout, seconds */
	private int connectTimeout;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	@Override
	public String toString() {
		return "URLSetting [timeout=" + timeout + ", connectTimeout=" + connectTimeout + "]";
	}
}
