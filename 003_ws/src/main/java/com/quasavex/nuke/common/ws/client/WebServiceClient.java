/*
 * Sends an object as a text/xml request and returns what the template reads back, building a new
 * WebServiceClientTemplate on each call from the current serializer and the object. Each call also
 * passes the stream log of the URL's alias, the client's log flag and the StreamListener, so the
 * request and response text can be observed.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;

/**
 * POSTs an object written by the {@link StreamSerializer} (text/xml) and reads the reply with the same serializer
 */
public class WebServiceClient extends BaseClient implements ObjectClient {
	private StreamSerializer streamSerializer;
	private StreamListener streamListener;

	public WebServiceClient() {
		setContentType("text/xml");
	}

	@Override
	public Object service(URLWrapper urlWrapper, Object object) {
		return service(urlWrapper, object, new HttpConnectionContext());
	}

	@Override
	public Object service(URLWrapper urlWrapper, Object object, HttpConnectionContext httpConnectionContext) {
		// The serializer is read at call time, so setStreamSerializer affects only calls made
		// after it.
		WebServiceClientTemplate httpConnectionTemplate = new WebServiceClientTemplate(streamSerializer, object);
		httpConnectionTemplate.setLog(CommonWebService.getStreamLog(urlWrapper.getAlias()));
		httpConnectionTemplate.setLogEnabled(isLogEnabled());
		httpConnectionTemplate.setAlias(urlWrapper.getAlias());
		httpConnectionTemplate.setStreamListener(streamListener);
		return execute(urlWrapper, httpConnectionContext, httpConnectionTemplate);
	}

	@Override
	public void setStreamSerializer(StreamSerializer streamSerializer) {
		this.streamSerializer = streamSerializer;
	}

	public StreamSerializer getStreamSerializer() {
		return streamSerializer;
	}

	public void setStreamListener(StreamListener streamListener) {
		this.streamListener = streamListener;
	}
}
