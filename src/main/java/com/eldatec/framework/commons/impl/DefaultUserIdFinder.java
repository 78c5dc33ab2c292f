/*
 * Resolves a request's user id in three steps and stops at the first that yields a name. It tries
 * the container's principal, then the authentication in the Spring Security context stored in an
 * existing session, then a fixed guest id.
 */
package com.eldatec.framework.commons.impl;

import com.eldatec.framework.commons.IUserIdFinder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;

/**
 * The request's principal, else the user of the Spring Security context kept in its session, else
 * "GUEST".
 */
public class DefaultUserIdFinder implements IUserIdFinder {

    public static final String GUEST = "GUEST";

    @Override
    public String getUserId(HttpServletRequest request) {
        if (request.getUserPrincipal() != null) {
            return request.getUserPrincipal().getName();
        }
        // getSession(false) avoids creating a session just to look up the user.
        HttpSession session = request.getSession(false);
        if (session != null) {
            Object context = session.getAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY);
            if (context instanceof SecurityContext && ((SecurityContext) context).getAuthentication() != null) {
                return ((SecurityContext) context).getAuthentication().getName();
            }
        }
        return GUEST;
    }
}
