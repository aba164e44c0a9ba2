/*
 * Plugs Spring bean lookup into the message processing servlet, returning a new getter on each
 * call that resolves components from the web application context.
 */
package com.quasavex.nuke.common.ws.server.spring;

import com.quasavex.nuke.common.ws.server.MessageProcessServlet;
import com.quasavex.nuke.common.ws.server.getter.ComponentGetter;
import com.quasavex.nuke.common.ws.server.getter.SpringContextComponentGetter;

public class SpringMessageProcessorServlet extends MessageProcessServlet {
	private static final long serialVersionUID = 1283808635209626402L;

	@Override
	protected ComponentGetter getComponentGetter() {
		return new SpringContextComponentGetter();
	}
}
