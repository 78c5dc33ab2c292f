/*
 * Sink that records a handled exception together with its resolved codes, message, arguments and
 * locale.
 */
package com.eldatec.framework.exception.hanlder;

import java.util.Locale;

/**
 * Exception writer.
 *
 */
public interface ExceptionTracer {

  void write(
      Throwable t,
      String exCode,
      String messageCode,
      String message,
      Object[] args,
      Locale locale);
}
