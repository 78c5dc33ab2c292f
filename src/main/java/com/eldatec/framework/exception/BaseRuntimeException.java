/*
 * Unchecked counterpart of BaseCheckedException, with the same rules. The exception code is
 * required and a null code throws IllegalArgumentException. Message arguments are copied in and
 * copied out on each read, and the deprecated four-argument form also stores a message code.
 */
package com.eldatec.framework.exception;

import java.util.Arrays;

public class BaseRuntimeException extends RuntimeException implements BaseException {
  private static final long serialVersionUID = -4285919551090079650L;

  private String exceptionCode;

  @Deprecated private String messageCode;

  private Object[] messageArgs;

  public BaseRuntimeException(String exceptionCode) {
    this(exceptionCode, null, null);
  }

  public BaseRuntimeException(String exceptionCode, Throwable cause) {
    this(exceptionCode, null, cause);
  }

  public BaseRuntimeException(String exceptionCode, Object[] messageArgs) {
    this(exceptionCode, messageArgs, null);
  }

  public BaseRuntimeException(String exceptionCode, Object[] messageArgs, Throwable cause) {
    // The cause becomes the detail message source, so the code is reachable only through
    // getExceptionCode.
    super(cause);
    if (exceptionCode == null) {
      throw new IllegalArgumentException("Exception Code can not be \tnull.");
    }

    this.exceptionCode = exceptionCode;

    if (null != messageArgs) {
      this.messageArgs = Arrays.copyOf(messageArgs, messageArgs.length);
    }
  }

  @Deprecated
  public BaseRuntimeException(
      String exceptionCode, String messageCode, Object[] messageArgs, Throwable cause) {
    super(cause);
    if (exceptionCode == null) {
      throw new IllegalArgumentException("Exception Code can not be null.");
    }

    this.exceptionCode = exceptionCode;

    this.messageCode = messageCode;

    if (null != messageArgs) {
      this.messageArgs = Arrays.copyOf(messageArgs, messageArgs.length);
    }
  }

  public String getExceptionCode() {
    return exceptionCode;
  }

  @Deprecated
  public String getMessageCode() {
    return messageCode;
  }

  public Object[] getMessageArgs() {
    if (null != messageArgs) {
      return Arrays.copyOf(this.messageArgs, this.messageArgs.length);
    }
    // A missing argument array stays null for callers, and is not turned into an empty array.
    return null;
  }
}
