/*
 * Prepares one HTTP request and turns its response into the form the caller asked for.
 * beforeExecute sets the method, Content-Type and Accept-Encoding on the connection and hands over
 * the body. afterExecute reads the entire response into memory and returns it as a String, an
 * InputStream or a Reader, depending on responseDataType. When info logging or a StreamListener is
 * on, both bodies are decoded and reported under the same requestId, so the lines of one exchange
 * can be paired. beforeExecute must run before the connection executes, and afterExecute after it.
 */
package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.Streamable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

/**
 * sends the {@link Streamable} body (if any) with the http method and content type, and reads the whole
 * response as a String (1), an InputStream (2) or a Reader (3). Request and response go to the log and the
 * {@link StreamListener}.
 */
public class BaseHttpConnectionTemplate implements HttpConnectionTemplate {
	public static final int RESPONSE_STRING = 1;
	public static final int RESPONSE_STREAM = 2;
	public static final int RESPONSE_READER = 3;

	private String httpMethod = "GET";
	private String contentType;
	private String encoding;
	private String urlEncoding;
	private Streamable streamable;
	private int responseDataType = RESPONSE_STRING;
	private Log log;
	private boolean logEnabled = true;
	private String alias;
	private StreamListener streamListener;
	/**
	 * Made once per template as 32 upper-case hex characters (a random UUID without dashes); the
	 * clients here build a new template for every call, so one id tags one request/response pair.
	 */
	private final String requestId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();

	@Override
	public void beforeExecute(HttpConnection httpConnection) {
		httpConnection.setHttpMethod(httpMethod);
		if (contentType != null) {
			// With no encoding set, the charset defaults to UTF-8; for example, content type
			// text/plain becomes the header "text/plain; charset=UTF-8" on DefaultHttpConnection.
			httpConnection.setRequestContentType(contentType, getEncoding("UTF-8"));
		}
		// Asks for a gzipped reply; DefaultHttpConnection gunzips it in getResponseStream, so
		// afterExecute sees plain bytes.
		httpConnection.setRequestHeader("Accept-Encoding", "gzip");
		if (streamable == null) {
			if (isLogging()) {
				log.info(requestId + " " + httpMethod + " " + httpConnection.getURLWrapper().getUrlString());
			}
			return;
		}
		// With no logging and no listener, the body streams straight through and is never held in
		// memory.
		if (!isLogging() && streamListener == null) {
			httpConnection.setRequestStream(streamable);
			return;
		}
		// The body is buffered once and the buffer is resent, because a Streamable such as
		// StreamableInputStream can only be written once; writing it for the log and again for the
		// request would leave the second write empty.
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			streamable.write(body);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the request", e);
		}
		String content = toString(body.toByteArray());
		if (isLogging()) {
			log.info(requestId + " request >| " + content);
		}
		if (streamListener != null) {
			streamListener.requestNotify(requestId, content, alias);
		}
		httpConnection.setRequestStream(new Streamable() {
			@Override
			public void write(OutputStream outputStream) throws IOException {
				body.writeTo(outputStream);
			}
		});
	}

	@Override
	public Object afterExecute(HttpConnection httpConnection) throws IOException {
		// The whole body is read here, so the result stays usable after DefaultExecutor closes the
		// connection in its finally block.
		byte[] body = IOUtils.toByteArray(httpConnection.getResponseStream());
		if (isLogging() || streamListener != null) {
			String content = toString(body);
			if (isLogging()) {
				log.info(requestId + " response <| " + content);
			}
			if (streamListener != null) {
				streamListener.responseNotify(requestId, content, alias);
			}
		}
		// Any value other than RESPONSE_STREAM or RESPONSE_READER, including the default
		// RESPONSE_STRING, yields a String.
		switch (responseDataType) {
		case RESPONSE_STREAM:
			return new ByteArrayInputStream(body);
		case RESPONSE_READER:
			return new InputStreamReader(new ByteArrayInputStream(body), getEncoding("UTF-8"));
		default:
			return toString(body);
		}
	}

	private boolean isLogging() {
		// Info logging needs the flag on, a Log set and info enabled on that Log.
		return logEnabled && log != null && log.isInfoEnabled();
	}

	private String toString(byte[] bytes) {
		try {
			// Bodies are decoded with the configured encoding, or with UTF-8 when none is set.
			return new String(bytes, getEncoding("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("error encoding [" + getEncoding() + "]", e);
		}
	}

	public String getEncoding(String defaultEncoding) {
		return encoding == null ? defaultEncoding : encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	@Override
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getUrlEncoding() {
		return urlEncoding;
	}

	@Override
	public void setUrlEncoding(String urlEncoding) {
		this.urlEncoding = urlEncoding;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setStreamable(Streamable streamable) {
		this.streamable = streamable;
	}

	public void setResponseDataType(int responseDataType) {
		this.responseDataType = responseDataType;
	}

	@Override
	public void setLog(Log log) {
		this.log = log;
	}

	@Override
	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setStreamListener(StreamListener streamListener) {
		this.streamListener = streamListener;
	}
}
