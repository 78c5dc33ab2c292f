/*
 * Builds a response object from a resolved exception for the classes it declares support for.
 */
package com.eldatec.framework.exception.hanlder;

/**
 * Exception Translator
 */
public interface ExceptionTranslator {

  boolean isSupport(Class<?> clazz);

  Object resolveResponse(Throwable e, String exCode, String messageCode, String message);
}
