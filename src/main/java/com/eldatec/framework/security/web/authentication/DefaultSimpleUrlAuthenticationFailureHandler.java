/*
 * On a failed login, records the exception and then takes one of two paths, chosen by the parent's
 * useForward flag. It either forwards to the failure URL with the request's extension added, or
 * leaves the response to the parent handler. Example: a failure at /login.json with failure URL
 * /loginFail forwards to /loginFail.json.
 */
package com.eldatec.framework.security.web.authentication;

import com.eldatec.framework.security.util.SecurityUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

public class DefaultSimpleUrlAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {

    /**
     * Copy of the failure URL, filled by setDefaultFailureUrl, for the forward branch to read.
     */
    private String defaultFailureUrl;

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException exception) throws IOException, ServletException {
        // Stores the exception for the page that follows; with forwarding on, the parent keeps it
        // as a request attribute, which the forward target can still read.
        saveException(request, exception);

        if (this.isUseForward()) {

            String extension = SecurityUtil.getExtensionName(request);
            RequestDispatcher dispatcher = null;
            String tempUrl = defaultFailureUrl;

            if (null == extension) {
                dispatcher = request.getRequestDispatcher(tempUrl);
            } else {
                tempUrl = defaultFailureUrl + "." + extension;
                dispatcher = request.getRequestDispatcher(tempUrl);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Forwarding to " + tempUrl);
            }

            dispatcher.forward(request, response);

        } else {
            super.onAuthenticationFailure(request, response, exception);
        }

    }

    @Override
    public void setDefaultFailureUrl(String defaultFailureUrl) {
        super.setDefaultFailureUrl(defaultFailureUrl);
        // Both the parent and this copy get the same value, so redirect and forward modes use one
        // failure URL.
        this.defaultFailureUrl = defaultFailureUrl;
    }

}
