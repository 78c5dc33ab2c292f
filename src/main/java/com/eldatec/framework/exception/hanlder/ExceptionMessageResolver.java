package com.eldatec.framework.exception.hanlder;

/**
 * Resolve message code and message arguments for an exception.
 *
 */
public interface ExceptionMessageResolver {

  /**
   * resolveCode receives the already resolved exception code along with the exception, and
   * resolveArgs the message code that resolveCode gave.
   */
  String resolveCode(String exCode, Throwable t);

  Object[] resolveArgs(String messageCode, Throwable t);
}
