package com.eldatec.framework.exception.hanlder;

import java.util.Locale;

/**
 * handle drives the other methods in order. In AbstractExceptionHandler, a null from a getter
 * selects a fallback.
 */
public interface ExceptionHandler {

  <T> T handle(Throwable w, Class<T> type);

  String getExceptionCode(Throwable w);

  String getMessageCode(Throwable w, String exCode);

  String getMessage(Throwable w, String messageCode);

  <T> T resolveResponse(Throwable w, String exCode, String messageCode, String message, Class<T> type);

  void writeLog(
      Throwable w, String exCode, String messageCode, String message, Object[] args, Locale locale);

  String getDefaultExceptionCode();

  /**
   * Get default exception message.
   *
   * @return default message
   */
  String getDefaultExceptionMessage();
}
