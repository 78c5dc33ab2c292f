package com.eldatec.framework.exception.hanlder;

/**
 * Resolve message code and message arguments for an exception.
 *
 */
public interface ExceptionMessageResolver {

  /**
   * Both methods receive the already resolved exception code along with the exception.
   */
  String resolveCode(String exCode, Throwable t);

  Object[] resolveArgs(String exCode, Throwable t);
}
