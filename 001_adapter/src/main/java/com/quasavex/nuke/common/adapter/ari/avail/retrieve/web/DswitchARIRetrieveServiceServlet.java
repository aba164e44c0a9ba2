/*
 * Handles an availability retrieve service request by unmarshalling it, passing it to the message
 * processor and writing the result back. On any failure it turns the throwable into an error
 * object and writes that instead. When a response envelope carries a Response with service errors,
 * processService and respondObject write a hand-built SOAP 1.1 error document instead of the
 * serializer's output. With info logging on, output is first buffered so it can be logged, then
 * copied to the real servlet stream.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.web;

import com.quasavex.dswitch.ari.model.ServiceError;
import com.quasavex.dswitch.ari.server.ARIRetrieveServiceServlet;
import com.quasavex.dswitch.ari.soap.Envelope;
import com.quasavex.dswitch.ari.wrap.GetAvailabilityChangeResponse;
import com.quasavex.dswitch.ari.wrap.GetChangeResponse;
import com.quasavex.dswitch.ari.wrap.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;

/**
 * Additional<br>
 * 
 * 1. Write error XML when response
 * 
 */
public class DswitchARIRetrieveServiceServlet extends ARIRetrieveServiceServlet {

	/**
	 * Placeholders in order are the message element name, the XML-escaped token, the joined
	 * ServiceError elements and the message name again for the closing tag.
	 */
	private static final String SERVICE_ERROR_RESPONSE_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap11:Envelope xmlns=\"http://www.derbysoft.com/dswitch/ari\" xmlns:soap11=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap11:Body><%s Token=\"%s\"><ServiceErrors>%s</ServiceErrors></%s></soap11:Body></soap11:Envelope>";

	/**
	 * Receives code and value, both already XML-escaped by errorXML.
	 */
	private static final String SERVICE_ERROR_TEMPLATE = "<ServiceError Code=\"%s\" Value=\"%s\" />";

	/**
	 * Any throwable from unmarshalling, processing or writing lands in the catch. A failure while
	 * writing the error is logged and rethrown wrapped in IllegalStateException.
	 */
	protected void processService(HttpServletRequest request,
			HttpServletResponse response) {
		Object result = null;
		try {
			Object requestObject = this.unmarshalRequest(request);
			result = messageProcessor.process(requestObject);
			respondObject(request, response, result);
		} catch (Throwable throwable) {
			Log log = getLog(request);
			log.error("process error ", throwable);
			try {
				// respondObject casts its argument to Envelope, so the converted error must be an
				// Envelope as well.
				Object error = errorConvertor.convertToError(throwable);
				respondObject(request, response, error);
			} catch (Throwable handlingError) {
				log.error("cannot handle error", handlingError);
				throw new IllegalStateException(handlingError);
			}
		}
	}

	/**
	 * Casts object to Envelope, so any other type fails with ClassCastException.
	 */
	protected void respondObject(HttpServletRequest request,
			HttpServletResponse response, Object object) throws IOException {
		response.setContentType(this.contentType);
		OutputStream outputStream = response.getOutputStream();
		Log log = getLog(request);
		boolean infoEnabled = log.isInfoEnabled();
		// buffer the response so it can be logged before being sent
		if (infoEnabled) {
			// The servlet stream fetched above stays untouched until the copy at the end.
			outputStream = new ByteArrayOutputStream();
		}
		// Three checks in order: a non-null body, a message that is a Response, and a non-empty
		// service error list. For example, a GetChangeResponse with one error goes to errorXML,
		// while one with an empty list is marshalled normally.
		if (((Envelope) object).getBody() != null
				&& ((Envelope) object).getBody().getMessage() instanceof Response
				&& CollectionUtils.isNotEmpty(((Response) ((Envelope) object)
						.getBody().getMessage()).getServiceErrors())) {
			Response message = (Response) ((Envelope) object).getBody()
					.getMessage();
			// This IOUtils.write overload encodes with the platform default charset, not the
			// encoding field that marshal uses.
			IOUtils.write(errorXML(message), outputStream);
		} else {
			streamSerializer.marshal(object, outputStream, encoding);
		}
		if (infoEnabled) {
			ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) outputStream;
			String content = new String(byteArrayOutputStream.toByteArray(),
					encoding);
			log.info("Send response >| " + content);
			// Without this copy, nothing would reach the client when info logging is on.
			IOUtils.copy(
					new ByteArrayInputStream(byteArrayOutputStream
							.toByteArray()), response.getOutputStream());
		}
	}

	/**
	 * Only GetAvailabilityChangeResponse and GetChangeResponse are mapped to element names. Any
	 * other type throws, which processService then handles as a processing error.
	 */
	private String errorXML(Response errorResponse) {

		String messageName = null;

		if (errorResponse instanceof GetAvailabilityChangeResponse) {
			messageName = "GetAvailabilityChangeResponse";
		} else if (errorResponse instanceof GetChangeResponse) {
			messageName = "GetChangeResponse";
		} else {
			throw new IllegalStateException("not support class:"
					+ errorResponse.getClass());
		}

		StringBuilder serviceErrors = new StringBuilder();

		// Two errors yield two self-closing ServiceError elements joined with no separator.
		for (ServiceError serviceError : errorResponse.getServiceErrors()) {
			serviceErrors.append(String.format(SERVICE_ERROR_TEMPLATE,
					StringEscapeUtils.escapeXml(serviceError.getCode()),
					StringEscapeUtils.escapeXml(serviceError.getValue())));
		}

		// The error elements are inserted without further escaping, because their attributes were
		// already escaped above.
		return String.format(SERVICE_ERROR_RESPONSE_TEMPLATE, messageName,
				StringEscapeUtils.escapeXml(errorResponse.getToken()),
				serviceErrors.toString(), messageName);
	}

}
