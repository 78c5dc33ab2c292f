/*
 * Fills the logging MDC with details of the current request before passing it down the filter
 * chain, and removes them afterwards. Log lines written during the request therefore carry its
 * host, URI, URL, method, user agent and user id. The user id source is chosen once in init, from
 * a Spring bean when one exists.
 */
package com.eldatec.framework.webmvc.filter;

import com.eldatec.framework.commons.IUserIdFinder;
import com.eldatec.framework.commons.impl.DefaultUserIdFinder;
import com.eldatec.framework.constants.EldatecConstants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Puts request details into the logging MDC while the request is processed
 */
public class MDCInsertingServletFilter implements Filter {
	
	private Logger logger = LoggerFactory.getLogger(MDCInsertingServletFilter.class);

	/**
	 * Default user id source, kept when init finds no Spring context or no finder bean.
	 */
	private IUserIdFinder userIdFinder = new DefaultUserIdFinder();
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		WebApplicationContext springContext = WebApplicationContextUtils.getWebApplicationContext(filterConfig.getServletContext());
		// The user id finder bean from the Spring context, if there is one, replaces the default finder.
		IUserIdFinder iUserIdFinder  = springContext == null || springContext.getBeanNamesForType(IUserIdFinder.class).length == 0
				? null : springContext.getBean(IUserIdFinder.class);
		if (iUserIdFinder != null) {
			userIdFinder = iUserIdFinder;
		}
		logger.info("userIdFinder :{}  ", userIdFinder.getClass().getName());
	}
	
	@Override
	public void destroy() {
	}
	
	@Override
	public void doFilter(final ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Keys are put before the try and cleared in finally, so a pooled thread does not carry
		// them into the next request.
		insertIntoMDC(request);
		try {
			chain.doFilter(request, response);
		} finally {
			clearMDC();
		}

	}
	
	/**
	 * Insert request params to MDC
	 * @param request
	 */
	void insertIntoMDC(ServletRequest request) {
		// Remote host is set for any request; the remaining keys need an HTTP request, so a plain
		// ServletRequest gets only this one.
		MDC.put(EldatecConstants.MDC_KEY_REQUEST_REMOTE_HOST, request.getRemoteHost());
		if(request instanceof HttpServletRequest) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) request;
			MDC.put(EldatecConstants.MDC_KEY_REQUEST_REQUEST_URI, httpServletRequest.getRequestURI());
			// The URL is stored only when the container returns one.
			StringBuffer requestURL = httpServletRequest.getRequestURL();
			if (requestURL != null) {
				MDC.put(EldatecConstants.MDC_KEY_REQUEST_REQUEST_URL, requestURL.toString());
			}
			MDC.put(EldatecConstants.MDC_KEY_REQUEST_METHOD, httpServletRequest.getMethod());
			MDC.put(EldatecConstants.MDC_KEY_REQUEST_USER_AGENT, httpServletRequest.getHeader(EldatecConstants.HTTP_HEADER_KEY_USER_AGENT));
			MDC.put(EldatecConstants.MDC_KEY_USER_NAME, userIdFinder.getUserId(httpServletRequest));
		}
	}
	
	/**
	 * Remove all request params from MDC
	 */
	void clearMDC() {
		// Every key is removed whether or not it was set; removing the GUID key too means it is
		// gone once this filter returns, even if GuidGenerateServletFilter wraps it.
		MDC.remove(EldatecConstants.MDC_KEY_REQUEST_REMOTE_HOST);
		MDC.remove(EldatecConstants.MDC_KEY_REQUEST_REQUEST_URI);
		MDC.remove(EldatecConstants.MDC_KEY_REQUEST_REQUEST_URL);
		MDC.remove(EldatecConstants.MDC_KEY_REQUEST_METHOD);
		MDC.remove(EldatecConstants.MDC_KEY_REQUEST_USER_AGENT);
		MDC.remove(EldatecConstants.MDC_KEY_GUID);
		MDC.remove(EldatecConstants.MDC_KEY_USER_NAME);
	}

	
}
