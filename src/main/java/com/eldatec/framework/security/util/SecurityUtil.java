/*
 * Extracts the extension of the request URI's last path segment, such as "json" from
 * "/login.json", for the login handlers' forward targets; null when there is none.
 */
package com.eldatec.framework.security.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;
import org.springframework.web.util.UrlPathHelper;

public class SecurityUtil {

    public static String getExtensionName(HttpServletRequest request) {
        UrlPathHelper helper = new UrlPathHelper();
        String urlPath = helper.getRequestUri(request);
        return StringUtils.getFilenameExtension(urlPath);
    }

}
