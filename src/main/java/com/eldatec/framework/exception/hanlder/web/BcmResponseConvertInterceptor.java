package com.eldatec.framework.exception.hanlder.web;

import com.eldatec.framework.constants.EldatecConstants;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * Extends ModelAndViewResponseResolver but only acts as an interceptor, copying result keys after
 * the handler runs.
 */
public class BcmResponseConvertInterceptor extends ModelAndViewResponseResolver implements HandlerInterceptor{

	@Override
	public boolean preHandle(HttpServletRequest req, HttpServletResponse resp, Object obj) throws Exception {
		// Always lets the request through.
		return true;
	}
	
	@Override
	public void postHandle(HttpServletRequest req, HttpServletResponse resp, Object obj, ModelAndView mv) throws Exception {
		// A handler that wrote the response itself has no ModelAndView, and nothing to copy.
		if (mv == null) {
			return;
		}
		// copy the result code/message to the keys used by the old BCM UI
		Map<String, Object> output = mv.getModel();
		output.put(EldatecConstants.OLD_KEY_ERROR_CODE, output.get(EldatecConstants.HTTP_HEADER_RESULT_CODE));
		output.put(EldatecConstants.OLD_KEY_ERROR_MESSAGE, output.get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
		// Set to "fail" whatever the copied result code holds.
		output.put("__rsltStatus__", "fail");
	}

	@Override
	public void afterCompletion(HttpServletRequest req, HttpServletResponse resp, Object obj, Exception exc) throws Exception {
	}
	
}
