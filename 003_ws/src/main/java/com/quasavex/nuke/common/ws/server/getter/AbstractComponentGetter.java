/*
 * Holds the shared base of the component getters: the servlet init parameter names, the servlet
 * configuration stored by setServletConfig, a lookup that rejects a missing required parameter,
 * and one static default error convertor. Subclasses read their settings through servletConfig, so
 * setServletConfig must be called before any of their getters.
 */
package com.quasavex.nuke.common.ws.server.getter;

import com.quasavex.nuke.common.ws.server.ErrorConvertor;
import com.quasavex.nuke.common.ws.soap.support.SOAPErrorConvertor;

import javax.servlet.ServletConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractComponentGetter implements ComponentGetter {
	public static final String INIT_PARAMETER_MESSAGE_PROCESSOR = "message.processor";
	public static final String INIT_PARAMETER_SERIALIZER = "serializer";
	public static final String INIT_PARAMETER_STREAM_SERIALIZER = "stream.serializer";
	/**
	 * the init parameter name of the {@link ErrorConvertor} class
	 */
	public static final String INIT_PARAMETER_ERROR_CONVERTOR = "error.convertor";

	private static final Log log = LogFactory
			.getLog(AbstractComponentGetter.class);

	/**
	 * One instance, created when the class loads and returned to every getter of every subclass.
	 */
	protected static final ErrorConvertor DEFAULT_ERROR_CONVERTOR = new SOAPErrorConvertor();

	protected ServletConfig servletConfig;

	protected ErrorConvertor getDefaultErrorConvertor() {
		if (log.isDebugEnabled()) {
			log.debug("create default error convetor for [" + DEFAULT_ERROR_CONVERTOR.getClass() + "]");
		}
		return DEFAULT_ERROR_CONVERTOR;
	}

	/**
	 * Throws IllegalArgumentException when the parameter is absent, while an empty value is
	 * returned as is.
	 */
	protected String getCheckedInitParameter(final String parameterName){
		String parameterValue = servletConfig.getInitParameter(parameterName);
		if (parameterValue == null) {
			throw new IllegalArgumentException("the servlet argument "+parameterName+" is required");
		}
		return parameterValue;
	}
	
	@Override
	public void setServletConfig(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}
}
