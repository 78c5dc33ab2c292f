/*
 * Tags each request with a fresh GUID while the filter chain runs, visible to logging through the
 * MDC and to later code as a request attribute. init picks the generator once, and all requests
 * then share it.
 */
package com.eldatec.framework.webmvc.filter;

import com.eldatec.framework.commons.IGuidGenerator;
import com.eldatec.framework.commons.impl.DefaultGuidGenerator;
import com.eldatec.framework.constants.EldatecConstants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class GuidGenerateServletFilter implements Filter {
	
	private Logger logger = LoggerFactory.getLogger(GuidGenerateServletFilter.class);

	/**
	 * Used when init finds no Spring context or no generator bean.
	 */
	private IGuidGenerator guidGenerator = new DefaultGuidGenerator();
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Null when no root web application context is registered for this servlet context;
		// Spring's getBean by type fails if more than one generator bean exists.
		WebApplicationContext springContext = WebApplicationContextUtils.getWebApplicationContext(filterConfig.getServletContext());
		// The generator bean from the Spring context, if there is one, replaces the default generator.
		IGuidGenerator gg  = springContext == null || springContext.getBeanNamesForType(IGuidGenerator.class).length == 0
				? null : springContext.getBean(IGuidGenerator.class);
		if (gg != null) {
			guidGenerator = gg;
		}
		logger.info("guidGenerator :{}  ", guidGenerator.getClass().getName());
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			 String guid = guidGenerator.generateUuid();
			 MDC.put(EldatecConstants.MDC_KEY_GUID, guid);
			 request.setAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID, guid);
			 chain.doFilter(request, response);
		}  finally {
			// Removed in finally so a reused thread does not log an earlier request's GUID, even
			// when the chain throws.
			MDC.remove(EldatecConstants.MDC_KEY_GUID);
		}
	}

}
