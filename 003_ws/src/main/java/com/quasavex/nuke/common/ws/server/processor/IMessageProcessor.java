package com.quasavex.nuke.common.ws.server.processor;

/**
 * Interface of web service, the implementation will process the coming
 * messages.
 */
public interface IMessageProcessor {
	/**
	 * process the coming message and return a response message, the incoming
	 * <tt>object</tt> will be read by deserializer of the servlet, the
	 * return value will be wrote by the serializer, so the value type should be
	 * corrected according the serializer.
	 * 
	 * @param object
	 *            the message which received from the client request
	 * @return the response to the client, the value will be wrote by the
	 *         serializer
	 * 
	 * @throws Throwable
	 *             the exception or other errors when process the coming object
	 */
	Object process(Object object) throws Throwable;
}
