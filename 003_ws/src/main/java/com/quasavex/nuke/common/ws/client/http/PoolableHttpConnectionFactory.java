package com.quasavex.nuke.common.ws.client.http;

import java.io.IOException;

/**
 * {@link PoolableHttpConnectionFactory} can pool the HttpConnection.
 */
public interface PoolableHttpConnectionFactory extends HttpConnectionFactory {
	/**
	 * The default idle timeout
	 */
	int DEFAULT_IDLE_TIMEOUT = 3 * 60;

	/**
	 * The default number of {@link HttpConnection}s in the Pool.
	 */
	int DEFAULT_CONNECTION_SIZE = 5;

	/**
	 * The constants give the defaults: idle timeout 3 * 60 = 180 and a pool of 5 connections. The
	 * unit of the timeout is not fixed by this interface.
	 */
	void setIdleTimeout(int timeout);

	/**
	 * Destroy the pool
	 */
	void destroy();

	@Override
	public HttpConnection getHttpConnection(URLWrapper urlAddressWrapper) throws IOException;
}
