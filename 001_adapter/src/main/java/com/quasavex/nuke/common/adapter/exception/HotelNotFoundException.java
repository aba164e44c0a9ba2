/*
 * Business error with code HotelNotFound, whose message names the missing hotel code.
 */
package com.quasavex.nuke.common.adapter.exception;

public class HotelNotFoundException extends BusinessException {
	
  private static final long serialVersionUID = -1225360072575353493L;

	public HotelNotFoundException(String hotelCode) {
		super("HotelNotFound", "not found hotel [" + hotelCode + "]");
	}
}
