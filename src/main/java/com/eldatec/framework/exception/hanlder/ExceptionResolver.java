package com.eldatec.framework.exception.hanlder;

public interface ExceptionResolver {

  /**
   * Resolves both the code and the message arguments from one exception.
   */
  String resolveExceptionCode(Throwable w);

  Object[] resolveExceptionMessageArguements(Throwable w);
}
