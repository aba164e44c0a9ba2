package com.quasavex.nuke.common.ws.server.getter;

import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.server.ErrorConvertor;
import com.quasavex.nuke.common.ws.server.processor.IMessageProcessor;

import javax.servlet.ServletConfig;

/**
 * Supplies the components that process a request. setServletConfig must be called first, because
 * implementations read their settings from the config's init parameters.
 */
public interface ComponentGetter {

	/**
	 * get the serializer handler
	 * 
	 * @return the serializer handler
	 * @throws WebServiceProcessException
	 *             if there has some errors during the getting of the hander
	 */
	StreamSerializer getStreamSerializer();

	/**
	 * get the message processor,it will process the coming message
	 * 
	 * @return the message processor
	 * @throws WebServiceProcessException
	 *             if there has some errors during the getting of the service
	 */
	IMessageProcessor getMessageProcessor();

	/**
	 * get the error convertor, the default implementation will return the
	 * {@link com.quasavex.nuke.common.ws.soap.support.SOAPErrorConvertor}
	 * singleton
	 * 
	 * @return error convertor
	 */
	ErrorConvertor getErrorConvertor();
	
	void setServletConfig(ServletConfig servletConfig);
}
