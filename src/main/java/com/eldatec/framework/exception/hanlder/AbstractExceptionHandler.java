/*
 * Template for handle: subclasses resolve the code, message code and message, build the response
 * and write the log, and handle chains these steps with fallbacks. Any Exception from a step is
 * caught and logged, and whatever result was set so far is returned. The result is null if
 * resolveResponse failed or was never reached, while a failure in writeLog still returns the built
 * response.
 */
package com.eldatec.framework.exception.hanlder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic exception handler.
 *
 */
public abstract class AbstractExceptionHandler implements ExceptionHandler {

  private Logger log = LoggerFactory.getLogger(AbstractExceptionHandler.class);

  private String defaultErrorCode = "E0000";
  private String defaultErrorMessage = "SystemError";

  @Override
  public <T> T handle(Throwable e, Class<T> type) {
    T result = null;
    try {
      // A null e fails here on getClass; that failure is caught below, so handle returns null.
      log.debug("Start to process exception. [{}] {}", e.getClass().getName(), e.getMessage());
      // 1. resolve exception code
      String exCode = getExceptionCode(e);
      // Example: with nothing resolved, the code becomes E0000, the message code falls back to
      // E0000 and the message to SystemError.
      if (exCode == null) {
        exCode = getDefaultExceptionCode();
      }
      log.debug("Resolve exception code. [{}]", exCode);

      // 2. message code, falls back to the exception code
      String messageCode = getMessageCode(e, exCode);
      if (messageCode == null) {
        messageCode = exCode;
      }
      log.debug("Convert to message code. [{}->{}]", exCode, messageCode);

      // 3. message
      String message = getMessage(e, messageCode);
      if (message == null) {
        message = getDefaultExceptionMessage();
      }

      log.debug("Final exception message. [{}] - {}", messageCode, message);

      log.debug(
          "Resolve response. [exception-code={}, message-code={}]",
          exCode, messageCode);
      result = resolveResponse(e, exCode, messageCode, message, type);

      // 4. write log
      writeLog(e, exCode, messageCode, message, null, null);

    } catch (Exception ex) {
      // The first call logs the exception as a placeholder value; the second logs its stack trace.
      log.error("Fail to handle exception. [{}]", new Object[] {ex});
      log.error("", ex);
    }
    return result;
  }

  public void setDefaultErrorCode(String defaultErrorCode) {
    this.defaultErrorCode = defaultErrorCode;
  }

  @Override
  public String getDefaultExceptionCode() {
    return this.defaultErrorCode;
  }

  public void setDefaultExceptionMessage(String defaultErrorMessage) {
    this.defaultErrorMessage = defaultErrorMessage;
  }

  @Override
  public String getDefaultExceptionMessage() {
    return this.defaultErrorMessage;
  }
}
