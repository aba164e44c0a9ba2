/*
 * Business error with code ChannelNotFound, whose message names the channel code that was not
 * found.
 */
package com.quasavex.nuke.common.adapter.exception;

public class ChannelNotFoundException extends BusinessException {

  private static final long serialVersionUID = -4460778319722901254L;

  public ChannelNotFoundException(String channelCode) {
    super("ChannelNotFound", "not found channel [" + channelCode + "]");
  }

}
