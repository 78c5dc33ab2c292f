/*
 * Parses the User-Agent header once per session, caches the parsed UserAgent in the session, and
 * exposes it to controllers as a request attribute on every request.
 */
package com.eldatec.framework.webmvc.interceptors;

import com.eldatec.framework.constants.EldatecConstants;

import eu.bitwalker.useragentutils.UserAgent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.util.WebUtils;

@Deprecated
public class UserAgentInterceptor extends HandlerInterceptorAdapter {

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		
		UserAgent ua = null;
		
		// WebUtils.getSessionAttribute does not create a session; one is created only when a
		// header is present to parse and cache, and without one the request attribute is set to
		// null.
		if ((ua = (UserAgent) WebUtils.getSessionAttribute(request, EldatecConstants.SESSION_KEY_USERAGENT)) == null) {
			String userAgent = request.getHeader(EldatecConstants.HTTP_HEADER_KEY_USER_AGENT);
			
			if (userAgent != null) {
				ua = UserAgent.parseUserAgentString(userAgent);
				
				// 세션에 저장
				request.getSession(true).setAttribute(EldatecConstants.SESSION_KEY_USERAGENT, ua);
			}
		}
		
		// 컨트롤러에서 활용하기 위해서 request 에 세팅
		request.setAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_USER_AGENT, ua);
		
		return true;// 꼭 true 를 반환해야 한다.
	}

}
