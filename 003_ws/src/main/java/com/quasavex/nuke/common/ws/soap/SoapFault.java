/*
 * Marker type: a body implementing it makes hasSoapFault true.
 */
package com.quasavex.nuke.common.ws.soap;

public interface SoapFault {
}
