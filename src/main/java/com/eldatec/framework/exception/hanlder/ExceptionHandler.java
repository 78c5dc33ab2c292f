/*
 * Steps of exception handling: handle turns a Throwable into a response of the requested type
 * using the code, message code and message lookups, with defaults for the gaps.
 */
package com.eldatec.framework.exception.hanlder;

import java.util.Locale;

public interface ExceptionHandler {

  <T> T handle(Throwable e, Class<T> type);

  String getExceptionCode(Throwable e);

  String getMessageCode(Throwable e, String exCode);

  String getMessage(Throwable e, String messageCode);

  <T> T resolveResponse(Throwable e, String exCode, String messageCode, String message, Class<T> type);

  /**
   * args and locale may be null; AbstractExceptionHandler passes null for both.
   */
  void writeLog(
      Throwable e, String exCode, String messageCode, String message, Object[] args, Locale locale);

  String getDefaultExceptionCode();

  /**
   * Get default exception message.
   *
   * @return default message
   */
  String getDefaultExceptionMessage();
}
