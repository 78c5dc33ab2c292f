/*
 * Business runtime exception that can also carry a web ModelAndView for the layer that handles it.
 * Every constructor delegates to BaseRuntimeException, so the non-null code rule and argument
 * copying apply here too.
 */
package com.eldatec.framework.exception;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.web.servlet.ModelAndView;

public class BizException extends BaseRuntimeException {

  private static final long serialVersionUID = -1575585590998143361L;

  private ModelAndView mv;

  public BizException(String exceptionCode) {
    super(exceptionCode, null, null);
  }

  public BizException(String exceptionCode, Throwable cause) {
    super(exceptionCode, null, cause);
  }

  public BizException(String exceptionCode, Object[] messageArgs) {
    super(exceptionCode, messageArgs, null);
  }

  public BizException(String exceptionCode, Object[] messageArgs, Throwable cause) {
    super(exceptionCode, messageArgs, cause);
  }

  @Deprecated
  public BizException(
      String exceptionCode, String messageCode, Object[] messageArgs, Throwable cause) {
    super(exceptionCode, messageCode, messageArgs, cause);
  }

  /**
   * Kept out of Jackson serialization so that a serialized exception does not include the view.
   */
  @JsonIgnore
  public ModelAndView getModelAndView() {
    return mv;
  }

  /**
   * Returns this so it can be chained, for example throw new
   * BizException(code).setModelAndView(mv).
   */
  public BizException setModelAndView(ModelAndView mv) {
    this.mv = mv;
    return this;
  }
}
