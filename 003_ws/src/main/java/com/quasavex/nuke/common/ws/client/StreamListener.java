/*
 * Callback for request and response events, each given a URL, type and message.
 */
package com.quasavex.nuke.common.ws.client;

public interface StreamListener {

	public void requestNotify(String url, String type, String message);

	public void responseNotify(String url, String type, String message);
}
