/*
 * Wraps any unexpected throwable under code System. The message holds its class name and the text
 * from ThrowableUtils.getStackTrace, and the throwable is kept as the cause.
 */
package com.quasavex.nuke.common.adapter.exception;

import com.quasavex.nuke.common.module.utils.ThrowableUtils;

public class SystemException extends BusinessException {

  private static final long serialVersionUID = 9110379138133429408L;

  public SystemException(Throwable throwable) {
    super("System", "unknown system error [" + throwable.getClass().getName() + "], detail " + ThrowableUtils.getStackTrace(throwable),
        throwable);
  }

}
