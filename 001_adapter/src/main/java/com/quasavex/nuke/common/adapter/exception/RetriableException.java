/*
 * Wraps a categorized exception and sets Retriable=true. The property is written into the wrapped
 * exception, which keeps its own code.
 */
package com.quasavex.nuke.common.adapter.exception;

/**
 * 封装异常并标记为可重试。
 *  
 *  如果错误需要重试，请将该异常封装后，抛给上层。
 *
 */
public class RetriableException extends CategorizeExceptionWrapper {

  private static final long serialVersionUID = 1L;

  public RetriableException(CategorizeException exception) {
    super(exception);
    this.setProperty("Retriable", "true");
  }

}
