/*
 * Business error whose code is built as InvocationError.source.service, so source A and service B
 * give "InvocationError.A.B". The throwable variant keeps the cause and uses a fixed message.
 */
package com.quasavex.nuke.common.adapter.exception;

public class ServiceInvocationFailException extends BusinessException {

  private static final long serialVersionUID = 1L;

  public ServiceInvocationFailException(String source, String service, String reason) {
    super("InvocationError." + source + "." + service, reason);
  }

  public ServiceInvocationFailException(String source, String service, Throwable throwable) {
    super("InvocationError." + source + "." + service, "invoke failed by exception", throwable);
  }

}
