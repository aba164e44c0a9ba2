/*
 * Contract for handlers that MultipleServiceFilter creates by class name and calls instead of
 * continuing the chain.
 */
package com.quasavex.nuke.common.module.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpService {
	
	public void execute(HttpServletRequest servletRequest, HttpServletResponse servletResponse);

}
