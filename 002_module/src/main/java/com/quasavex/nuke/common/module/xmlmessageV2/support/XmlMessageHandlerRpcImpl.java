/*
 * Hands group processing to a remote service. Each handle call builds a fresh JSON-RPC proxy from
 * the configured URL, method name and timeout, and invokes it with the group id and batch size as
 * positional parameters. Method name and timeout have defaults; the URL has none and must come
 * from the @Config setter.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.support;

import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.Config;

import net.sourceforge.plastosome.client.JSONRPCProxy;

public class XmlMessageHandlerRpcImpl implements XmlMessageHandler {
	private static final String CONFIG_XMLMESSAGE_HANDLER_RPC_URL = "xmlmessage.handler.rpc.url";
	private static final String CONFIG_XMLMESSAGE_HANDLER_RPC_TIMEOUT = "xmlmessage.handler.rpc.timeout";
	private static final String CONFIG_XMLMESSAGE_HANDLER_RPC_METHOD = "xmlmessage.handler.rpc.method";

	private static final String METHOD_NAME = "handleXmlMessages";
	/**
	 * 15 minutes in milliseconds, 900000.
	 */
	private static final int TIME_OUT = 15 * 60 * 1000;

	private int timeOut = TIME_OUT;
	private String methodName = METHOD_NAME;
	private String rpcUrl;

	@Override
	@Perf(operation = "HandleGroupedXMLMessages")
	public void handle(String groupId, int size) {
		PerfTracer.get().message("group.id", groupId);
		// A new proxy per call means setter changes take effect on the next group handled.
		createProxy().invoke(new Object[] { groupId, size });
	}

	private JSONRPCProxy createProxy() {
		JSONRPCProxy proxy = new JSONRPCProxy();
		proxy.setMethod(methodName);
		proxy.setTimeout(timeOut);
		proxy.setUrl(rpcUrl);
		return proxy;
	}

	@Config(CONFIG_XMLMESSAGE_HANDLER_RPC_METHOD)
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Config(CONFIG_XMLMESSAGE_HANDLER_RPC_URL)
	public void setRpcUrl(String rpcUrl) {
		this.rpcUrl = rpcUrl;
	}

	@Config(CONFIG_XMLMESSAGE_HANDLER_RPC_TIMEOUT)
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
