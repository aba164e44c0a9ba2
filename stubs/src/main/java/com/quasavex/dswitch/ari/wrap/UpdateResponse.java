/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

/** The answer to every update request: only the token, errors and warnings. */
public class UpdateResponse extends Response {
}
