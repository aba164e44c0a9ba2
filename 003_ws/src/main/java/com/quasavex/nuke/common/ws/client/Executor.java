/*
 * Runs one call from the target URL, per-call connection context, connection factory and template,
 * and returns an untyped result that the caller casts.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

public interface Executor {
	Object execute(URLWrapper urlWrapper, HttpConnectionContext context, HttpConnectionFactory factory, HttpConnectionTemplate template);
}
