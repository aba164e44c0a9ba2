/*
 * Dispatches each incoming message to a method of a handler object, chosen by the message's class.
 * The configured mapping from request class name to method name is resolved on the first process
 * call into a map from class name to Method, and later calls only look up and invoke. The handler
 * and the mapping must both be set before the first message.
 */
package com.quasavex.nuke.common.ws.server.processor;

import com.quasavex.nuke.common.ws.server.WebServiceProcessException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageProcessor implements IMessageProcessor {
	protected final Log log = LogFactory.getLog(MessageProcessor.class);

	private Object handler;
	private Map<String, Method> requestHandleMap;
	private Map<String, String> handlerMethodMapping;

	@Override
	public final Object process(Object object) throws Throwable {
		// The lock covers only the first-time build, and a map set through setRequestHandleMap
		// beforehand skips init.
		synchronized (this) {
			if (requestHandleMap == null) {
				init();
			}
		}
		return processObject(object);
	}

	protected Object processObject(Object object) throws Throwable {
		// The lookup uses the exact runtime class name, so a subclass of a mapped request class
		// needs its own entry.
		Method method = requestHandleMap.get(object.getClass().getName());
		if (method == null) {
			throw new WebServiceProcessException("unknown request");
		}
		try {
			return method.invoke(handler, object);
		} catch (InvocationTargetException e) {
			// Rethrows the handler's own exception so callers see it instead of the reflective
			// wrapper.
			throw e.getTargetException();
		}
	}

	private void init() throws NoSuchMethodException, ClassNotFoundException {
		requestHandleMap = new HashMap<String, Method>();
		Set<Map.Entry<String, String>> entrySet = handlerMethodMapping.entrySet();
		for (Map.Entry<String, String> eachEntry : entrySet) {
			String requestClassName = eachEntry.getKey().trim();
			String methodName = eachEntry.getValue().trim();
			if (log.isDebugEnabled()) {
				log.debug("requestClassName [" + requestClassName + "] , methodName [" + methodName + "]");
			}
			requestHandleMap.put(requestClassName, getMethod(requestClassName, methodName));
		}
	}

	private Method getMethod(String requestClassName, String methodName)
			throws NoSuchMethodException, ClassNotFoundException {
		// The class is loaded through the handler's class loader without running static
		// initializers. The first public method with the given name and one parameter assignable
		// from the request class wins, so handle(Object) matches any request class.
		Class<?> requestClass = Class.forName(requestClassName, false, handler.getClass().getClassLoader());
		Method[] methods = handler.getClass().getMethods();
		for (Method each : methods) {
			if (each.getName().equals(methodName) && each.getParameterTypes().length == 1
					&& each.getParameterTypes()[0].isAssignableFrom(requestClass)) {
				return each;
			}
		}
		throw new WebServiceProcessException("not found method [" + methodName
				+ "] for the class [" + handler.getClass() + "]");
	}

	public void setHandlerMethodMapping(Map<String, String> handlerMethodMapping) {
		this.handlerMethodMapping = handlerMethodMapping;
	}

	public Map<String, String> getHandlerMethodMapping() {
		return handlerMethodMapping;
	}

	public Object getHandler() {
		return handler;
	}

	public void setHandler(Object handler) {
		this.handler = handler;
	}

	public Map<String, Method> getRequestHandleMap() {
		return requestHandleMap;
	}

	public void setRequestHandleMap(Map<String, Method> requestHandleMap) {
		this.requestHandleMap = requestHandleMap;
	}
}
