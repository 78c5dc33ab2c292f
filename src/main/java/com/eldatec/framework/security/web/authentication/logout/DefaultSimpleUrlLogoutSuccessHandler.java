/*
 * Ends a logout by sending the user to the default target URL, either by a server-side forward in
 * the same request or by the parent handler's redirect.
 */
package com.eldatec.framework.security.web.authentication.logout;

import com.eldatec.framework.security.util.SecurityUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

public class DefaultSimpleUrlLogoutSuccessHandler extends
		SimpleUrlLogoutSuccessHandler {

	/**
	 * Off by default, so the inherited redirect applies until this is set to true.
	 */
	private boolean useForward = false; 
	
	@Override
	public void onLogoutSuccess(HttpServletRequest request,
			HttpServletResponse response, Authentication authentication)
			throws IOException, ServletException {
		if (useForward) {
			String extension = SecurityUtil.getExtensionName(request);
			RequestDispatcher dispatcher = null;
			// A null extension keeps the target URL as is; otherwise a dot and the extension
			// follow it, so /login with do forwards to /login.do.
			if (null == extension) {
				dispatcher = request.getRequestDispatcher(getDefaultTargetUrl());
			}else {
				dispatcher = request.getRequestDispatcher(getDefaultTargetUrl()+"."+extension);
			}
			dispatcher.forward(request, response);
		} else {
			super.handle(request, response, authentication);
		}
	}

	public boolean isUseForward() {
		return useForward;
	}

	public void setUseForward(boolean useForward) {
		this.useForward = useForward;
	}
	
	
}
