/*
 * Builds the web service components by reflection from servlet init parameters. The message
 * processor comes from calling a public static no-argument factory method named by one parameter.
 * The serializer and an optional error convertor are new instances of classes named by other
 * parameters, and a missing error convertor setting falls back to the shared default. Reflection
 * failures are rethrown as WebServiceProcessException naming the configured value. Each call
 * builds a fresh object, and nothing is cached.
 */
package com.quasavex.nuke.common.ws.server.getter;

import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.server.ErrorConvertor;
import com.quasavex.nuke.common.ws.server.WebServiceProcessException;
import com.quasavex.nuke.common.ws.server.processor.IMessageProcessor;
import com.quasavex.nuke.common.ws.util.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultComponentGetter extends AbstractComponentGetter {
	public static final String INIT_PARAMETER_MESSAGE_PROCESSOR_METHOD= "message.processor.factory.method";
	
	public DefaultComponentGetter() {
	}

	@Override
	public IMessageProcessor getMessageProcessor() {
		IMessageProcessor result;
		String serviceFactoryMethod=getCheckedInitParameter(INIT_PARAMETER_MESSAGE_PROCESSOR_METHOD);
		try
		{
			// The text after the last dot is the method name and the text before it is the class
			// name, so "a.b.Factory.create" loads class a.b.Factory and looks up create(). A value
			// with no dot gives -1, and substring(0, -1) then throws
			// StringIndexOutOfBoundsException.
			int methodSplitIndex=serviceFactoryMethod.lastIndexOf('.');
			Class factory=Thread.currentThread().getContextClassLoader().loadClass(serviceFactoryMethod.substring(0, methodSplitIndex));
			Method factoryMethod=factory.getMethod(serviceFactoryMethod.substring(methodSplitIndex+1));
			// The null target means the factory method must be static, and its result must
			// implement IMessageProcessor or the cast throws ClassCastException.
			result=(IMessageProcessor)factoryMethod.invoke(null);
		}catch(ClassNotFoundException e)
		{
			throw new WebServiceProcessException("the web service factory not found for factory method["+serviceFactoryMethod+"]");
		}catch(NoSuchMethodException e)
		{
			throw new WebServiceProcessException("the method not found for factory method["+serviceFactoryMethod+"]",e);
		}catch(IllegalAccessException e)
		{
			throw new WebServiceProcessException("the method cannot access for factory method["+serviceFactoryMethod+"]",e);
		}catch(InvocationTargetException e)
		{
			// The cause passed on is the factory's own exception, not the reflective wrapper.
			throw new WebServiceProcessException("InvocationTargetException, the MultiWebService cannot be created for factory method["+serviceFactoryMethod+"]",e.getTargetException());
		}
		return result;
	}

	@Override
	public ErrorConvertor getErrorConvertor() {
		String errorConvertorClass = servletConfig
				.getInitParameter(INIT_PARAMETER_ERROR_CONVERTOR);
		if (errorConvertorClass == null) {
			return getDefaultErrorConvertor();
		}
		return (ErrorConvertor) newInstance(errorConvertorClass,
				"can not create error convertor for["
						+ errorConvertorClass + "]");
	}

	@Override
	public StreamSerializer getStreamSerializer() {
		String serializerClassName=getCheckedInitParameter(INIT_PARAMETER_SERIALIZER);
		return (StreamSerializer) newInstance(serializerClassName, "can not create serializer for [" + serializerClassName + "]");
	}

	private static Object newInstance(String className, String errorMessage) {
		// A null, empty or whitespace-only name is rejected before any class lookup.
		if ((className == null) || className.trim().isEmpty()) {
			throw new IllegalArgumentException("the argument class name is null");
		}
		try {
			return ClassUtils.getClass(className).newInstance();
		} catch (InstantiationException e) {
			throw new WebServiceProcessException(errorMessage, e);
		} catch (IllegalAccessException e) {
			throw new WebServiceProcessException(errorMessage, e);
		} catch (ClassNotFoundException e) {
			throw new WebServiceProcessException(errorMessage, e);
		} catch (ClassCastException e) {
			throw new WebServiceProcessException(errorMessage, e);
		}
	}
}
