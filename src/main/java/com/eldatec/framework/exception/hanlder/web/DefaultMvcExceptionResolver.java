/*
 * Turns an exception thrown from a handler method into a ModelAndView by passing it to the
 * configured ExceptionHandler and asking for a ModelAndView result. The handler must be set
 * through setExceptionHandler before any exception is resolved. A result with no view name falls
 * back to the default view, and the exception is also exposed as a request attribute.
 */
package com.eldatec.framework.exception.hanlder.web;

import com.eldatec.framework.exception.hanlder.ExceptionHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerMethodExceptionResolver;

/**
 * Default (untyped) MVC Only ExceptionHandler과  동일한 기능을 한다.
 *
 */
public class DefaultMvcExceptionResolver extends AbstractHandlerMethodExceptionResolver {

	private Logger log = LoggerFactory.getLogger(DefaultMvcExceptionResolver.class);


	private String defaultViewName = "default-mvc-error";

	private ExceptionHandler handler;

	private String exceptionAttribute = "exception";

	protected ModelAndView doResolveHandlerMethodException(HttpServletRequest request, HttpServletResponse response, HandlerMethod handlerMethod, Exception ex) {

		ModelAndView handled = handler.handle(ex, ModelAndView.class);
		// getViewName returns null when the ModelAndView holds a View object rather than a name,
		// so such a result also gets the default name here.
		if (handled.getViewName() == null) {
			handled.setViewName(this.defaultViewName);
		}

		if (exceptionAttribute != null) {
			log.debug("Exposing Exception as model attribute '{}'", exceptionAttribute);
			// The exception goes on the request, not into the model, so a view reads it as a
			// request attribute named exception.
			request.setAttribute(exceptionAttribute, ex);
		}

		return handled;
	}


	/**
	 * 기본 ViewName
	 *
	 * @param defaultViewName the defaultViewName to set
	 */
	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}


	public void setExceptionHandler(ExceptionHandler handler) {
		this.handler = handler;
	}

}
