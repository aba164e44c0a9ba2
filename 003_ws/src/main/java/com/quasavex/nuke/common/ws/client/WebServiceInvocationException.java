/*
 * Unchecked failure of a remote call that records whether a retry is worthwhile. Each constructor
 * builds a message prefixed with the host in brackets and decides retryability from the cause. An
 * HTTP status code is kept only for unexpected responses. Java picks the constructor from the
 * static type of the argument, so a SocketException passed as a plain Throwable uses the generic
 * rules.
 */
package com.quasavex.nuke.common.ws.client;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

public class WebServiceInvocationException extends RuntimeException {
	private static final long serialVersionUID = 9214737863899685464L;
	/**
	 * Only 404 and 503 make an HTTP failure retryable; for example, 503 yields retryable true,
	 * while 500 yields false.
	 */
	private static final Set<Integer> retryableStatusCodes = new HashSet<Integer>();
	static {
		retryableStatusCodes.add(404);
		retryableStatusCodes.add(503);
	}

	/**
	 * Stays false unless a constructor finds a retryable cause.
	 */
	private boolean retryable = false;
	/** status code of http, is null for some exception */
	private Integer statusCode;

	public WebServiceInvocationException() {
		super();
	}

	public WebServiceInvocationException(String hostName, String message) {
		super(message);
	}

	public WebServiceInvocationException(String hostName, int responseCode, String responseText) {
		super("[" + hostName + "]" + " Http unexpected response with code [" + responseCode + "], "
				+ "response [" + responseText + "]");
		// This is the only constructor that sets the status code; every other path leaves it null.
		this.statusCode = responseCode;

		if (retryableStatusCodes.contains(responseCode)) {
			retryable = true;
		}
	}

	public WebServiceInvocationException(String hostName, SocketException e) {
		super("[" + hostName + "]" + " SocketException: " + e.getMessage(), e);

		// connection timed out, retry
		if (e.getMessage() != null && e.getMessage().contains("Connection timed out")) {
			retryable = true;
		}

		// connection refused, retry
		if (e.getMessage() != null && e.getMessage().contains("connect refused")) {
			retryable = true;
		}
	}

	public WebServiceInvocationException(String hostName, SocketTimeoutException e) {
		super("[" + hostName + "]" + " SocketTimeoutException: " + e.getMessage(), e);

		// This checks the combined message built above, not the cause alone; when the cause has no
		// message, the text contains "null" and the exception stays non-retryable.
		if (getMessage().contains("connect timed out")) {
			retryable = true;
		} else {
			retryable = false;
		}
	}

	public WebServiceInvocationException(String hostName, Throwable e) {
		super("[" + hostName + "]" + " " + e.getClass().getName() + ": " + e.getMessage(), e);

		if (e.getMessage() != null && e.getMessage().contains("connect timed out")) {
			retryable = true;
		}
	}

	public boolean getRetryable() {
		return retryable;
	}

	/**
	 * 获取Http status code.如果不是Http status code exception，返回null
	 */
	public Integer getStatusCode() {
		return statusCode;
	}

}
