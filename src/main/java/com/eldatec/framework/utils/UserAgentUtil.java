/*
 * Parses the request's User-Agent header once per session and reuses the cached result on later
 * calls.
 */
package com.eldatec.framework.utils;

import com.eldatec.framework.constants.EldatecConstants;

import eu.bitwalker.useragentutils.UserAgent;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.WebUtils;

public class UserAgentUtil {
	
	public static UserAgent getUserAgent(HttpServletRequest  request){
		if (request == null ) {
			return null;
		}
		 UserAgent ua = null;
		 // Null is returned when there is no cached value and no header; a session is created only
		 // when a header is parsed.
		 if ((ua = (UserAgent)WebUtils.getSessionAttribute(request, EldatecConstants.SESSION_KEY_USERAGENT)) == null) {
			String userAgent = request.getHeader(EldatecConstants.HTTP_HEADER_KEY_USER_AGENT);
			if (userAgent != null) {
				 ua = UserAgent.parseUserAgentString(userAgent);
				 request.getSession(true).setAttribute(EldatecConstants.SESSION_KEY_USERAGENT,ua);
			}
		 }
		 return ua;
	}
}
