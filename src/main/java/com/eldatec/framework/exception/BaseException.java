/*
 * Read access shared by the checked and runtime exceptions that carry a code and message
 * arguments.
 */
package com.eldatec.framework.exception;

public interface BaseException {
  String getExceptionCode();

  @Deprecated
  String getMessageCode();

  Object[] getMessageArgs();
}
