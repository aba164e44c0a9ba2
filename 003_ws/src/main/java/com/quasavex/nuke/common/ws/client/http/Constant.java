/*
 * The shared logger of the http package, used for request headers and close failures.
 */
package com.quasavex.nuke.common.ws.client.http;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Constant {
	public static final Log LOG = LogFactory.getLog("com.quasavex.nuke.common.ws.client.http");
}
