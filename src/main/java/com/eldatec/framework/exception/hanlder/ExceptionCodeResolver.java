package com.eldatec.framework.exception.hanlder;

/**
 * Resolve for exception code from raise exception.
 *
 */
public interface ExceptionCodeResolver {

  /**
   * Maps a thrown exception to an exception code.
   */
  String resolveException(Throwable e);
}
