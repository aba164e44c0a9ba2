/*
 * Contract for rendering a cancellation element as a compact code and as English text.
 */
package com.quasavex.nuke.common.adapter.cxl;

public interface Description {
	public String toCode();
	
	public String toMessage();
}
