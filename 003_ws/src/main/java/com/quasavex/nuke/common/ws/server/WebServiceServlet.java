/*
 * Web service servlet that always uses the default component getter, so no component getter class
 * has to be named in the context.
 */
package com.quasavex.nuke.common.ws.server;

import com.quasavex.nuke.common.ws.server.getter.ComponentGetter;
import com.quasavex.nuke.common.ws.server.getter.DefaultComponentGetter;

public class WebServiceServlet extends WsdlSupportMessageProcessServlet {
	private static final long serialVersionUID = 4824133784341771667L;

	@Override
	protected ComponentGetter getComponentGetter() {
		return new DefaultComponentGetter();
	}

}
