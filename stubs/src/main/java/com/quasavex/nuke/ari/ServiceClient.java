/* Stand-in for the nuke ARI service API, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.wrap.Request;
import com.quasavex.nuke.ari.wrap.Response;

public interface ServiceClient {

    Response send(String url, Request request) throws Exception;
}
