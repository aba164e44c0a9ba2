/*
 * Resolves the message processor, serializer and error convertor as beans of the root Spring web
 * application context, using servlet init parameters as bean names. setServletConfig stores the
 * configuration and finds the context through the servlet context, so it must run before any
 * getter. The error convertor name is optional and falls back to the shared default, while the
 * other two names are required.
 */
package com.quasavex.nuke.common.ws.server.getter;

import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.server.ErrorConvertor;
import com.quasavex.nuke.common.ws.server.processor.IMessageProcessor;

import javax.servlet.ServletConfig;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextComponentGetter extends
		AbstractComponentGetter {
	protected WebApplicationContext webApplicationContext;

	@Override
	public IMessageProcessor getMessageProcessor() {
		String messageProcessorName=getCheckedInitParameter(INIT_PARAMETER_MESSAGE_PROCESSOR);
		return (IMessageProcessor)getBean(messageProcessorName);
	}

	@Override
	public ErrorConvertor getErrorConvertor() {
		String errorConvertor = servletConfig
				.getInitParameter(INIT_PARAMETER_ERROR_CONVERTOR);
		if (errorConvertor == null) {
			return getDefaultErrorConvertor();
		}
		return (ErrorConvertor) getBean(errorConvertor);
	}

	@Override
	public StreamSerializer getStreamSerializer() {
		String serializerBeanName=getCheckedInitParameter(INIT_PARAMETER_SERIALIZER);
		return (StreamSerializer)getBean(serializerBeanName);
	}
	
	/**
	 * Spring's getBean throws NoSuchBeanDefinitionException when no bean has this name.
	 */
	private Object getBean(String beanName){
		return webApplicationContext.getBean(beanName);
	}

	@Override
	public void setServletConfig(ServletConfig servletConfig) {
		super.setServletConfig(servletConfig);
		webApplicationContext = WebApplicationContextUtils
				.getWebApplicationContext(servletConfig.getServletContext());
	}
}
