/*
 * Plugs Spring bean lookup into the web service servlet, returning a new getter on each call that
 * resolves components as application context beans.
 */
package com.quasavex.nuke.common.ws.server.spring;

import com.quasavex.nuke.common.ws.server.WebServiceServlet;
import com.quasavex.nuke.common.ws.server.getter.ComponentGetter;
import com.quasavex.nuke.common.ws.server.getter.SpringContextComponentGetter;

public class SpringWebServiceServlet extends WebServiceServlet {
	private static final long serialVersionUID = -3894641543947195814L;

	@Override
	protected ComponentGetter getComponentGetter() {
		return new SpringContextComponentGetter();
	}

}
