/*
 * Business error with code RoomTypeNotFound. Its message names the room type code and the hotel it
 * was looked up in.
 */
package com.quasavex.nuke.common.adapter.exception;

public class RoomTypeNotFoundException extends BusinessException {

  private static final long serialVersionUID = -1616777734079586528L;

  public RoomTypeNotFoundException(String roomTypeCode, String hotelCode) {
    super("RoomTypeNotFound", "not found room type [" + roomTypeCode + "] of hotel [" + hotelCode + "]");
  }

}
