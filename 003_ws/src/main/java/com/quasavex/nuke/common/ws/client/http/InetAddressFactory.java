package com.quasavex.nuke.common.ws.client.http;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves a host name or literal IP address. Both methods return the address or throw
 * UnknownHostException.
 */
public interface InetAddressFactory {
	/**
	 * get InetAddress
	 * 
	 * @param host
	 *            host name or ip address
	 */
	InetAddress get(String host) throws UnknownHostException;

	/**
	 * reset
	 * @param host
	 *            host name or ip address
	 */
	InetAddress reset(String host) throws UnknownHostException;

}
