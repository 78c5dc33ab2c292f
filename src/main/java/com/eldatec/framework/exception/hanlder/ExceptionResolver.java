/*
 * Maps a throwable to its exception code and its message arguments.
 */
package com.eldatec.framework.exception.hanlder;

public interface ExceptionResolver {

  String resolveExceptionCode(Throwable e);

  Object[] resolveExceptionMessageArguements(Throwable e);
}
