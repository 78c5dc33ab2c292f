/*
 * Handler mapping that never returns a handler: every request it is asked about throws
 * BaseRuntimeException with code E1003, carrying the request URI as the single message argument.
 */
package com.eldatec.framework.exception;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.HandlerMapping;

public class ControllerNotFoundHandlerMapping implements HandlerMapping {

  private int order = Integer.MAX_VALUE;

  @Override
  public HandlerExecutionChain getHandler(HttpServletRequest request) throws Exception {
    // getRequestURI excludes the query string, so only the path reaches the message arguments.
    String requestUrl = request.getRequestURI();
    throw new BaseRuntimeException("E1003", new String[] {requestUrl});
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }
}
