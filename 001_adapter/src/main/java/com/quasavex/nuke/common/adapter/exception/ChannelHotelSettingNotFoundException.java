/*
 * Business error for a channel and hotel pair with no setting. It reuses the HotelNotFound code,
 * so callers see it as a missing hotel.
 */
package com.quasavex.nuke.common.adapter.exception;

public class ChannelHotelSettingNotFoundException extends BusinessException {

  public ChannelHotelSettingNotFoundException(String channelCode, String hotelCode) {
    super("HotelNotFound", "not found channel [" + channelCode + "] hotel [" + hotelCode + "]");
  }

}
