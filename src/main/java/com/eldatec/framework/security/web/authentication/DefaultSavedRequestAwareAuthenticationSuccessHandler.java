/*
 * After a successful login, either forwards inside the server to the default target URL or falls
 * back to the parent's saved-request redirect, chosen by useForward. In forward mode the target
 * takes on the extension of the login request, so a login at /login.json with target /main
 * forwards to /main.json. Any saved request is not used in that mode.
 */
package com.eldatec.framework.security.web.authentication;

import com.eldatec.framework.security.util.SecurityUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

public class DefaultSavedRequestAwareAuthenticationSuccessHandler
        extends SavedRequestAwareAuthenticationSuccessHandler {

    /**
     * False by default, so the parent's redirect applies unless this is set.
     */
    private boolean useForward = false;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) throws ServletException, IOException {
        if (useForward) {
            String extension = SecurityUtil.getExtensionName(request);
            RequestDispatcher dispatcher = null;
            // No extension in the request URI, so the forward goes to the target URL unchanged.
            if (null == extension) {
                dispatcher = request.getRequestDispatcher(getDefaultTargetUrl());

            } else {
                dispatcher = request.getRequestDispatcher(getDefaultTargetUrl() + "." + extension);
            }
            dispatcher.forward(request, response);
        } else {

            super.onAuthenticationSuccess(request, response, authentication);
        }

    }

    public boolean isUseForward() {
        return useForward;
    }

    public void setUseForward(boolean useForward) {
        this.useForward = useForward;
    }

}
