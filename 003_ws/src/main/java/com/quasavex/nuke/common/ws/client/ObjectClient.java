/*
 * Sends a whole object through a pluggable StreamSerializer and returns the decoded reply; the
 * context overload takes per-call connection settings.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;

public interface ObjectClient extends Client {

	public Object service(URLWrapper urlWrapper, Object object);
	public Object service(URLWrapper urlWrapper, Object object, HttpConnectionContext httpConnectionContext);
	public void setStreamSerializer(StreamSerializer streamSerializer);	
}
