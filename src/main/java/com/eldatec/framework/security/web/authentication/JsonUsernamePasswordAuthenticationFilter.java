/*
 * Lets the login filter take credentials from a JSON request body when the request URI ends with
 * the configured suffix, and from normal request parameters otherwise. The parent calls
 * obtainUsername before obtainPassword. So obtainUsername parses the body once and stores the map
 * as the LOGIN_BODY_JSON request attribute. obtainPassword then reads the password from that
 * attribute, because the body stream cannot be read again.
 */
package com.eldatec.framework.security.web.authentication;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Json Login Filter
 *
 * <ul>
 * <li>
 * after login <br>
 * request.getAttribute("LOGIN_BODY_JSON"); <br>
 * <i> returned Map instance </i>
 * </li>
 *
 * </ul>
 *
 *
 */

public class JsonUsernamePasswordAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    private Logger                                                                logger                 = LoggerFactory
            .getLogger(JsonUsernamePasswordAuthenticationFilter.class);

    /**
     * Matched with endsWith against the request URI, which carries no query string, so
     * "/login.json?x=1" still matches.
     */
    private String                                                                suffix                 = ".json";

    private static final String                                                   LOGIN_BODY_JSON        = "LOGIN_BODY_JSON";

    private ObjectMapper                                                          objectMapper           = new ObjectMapper();

    @Override
    protected String obtainUsername(HttpServletRequest request) {

        String uri = request.getRequestURI();
        if (!uri.endsWith(suffix)) {

            return super.obtainUsername(request);
        }

        Map<String, Object> map = new HashMap<String, Object>();

        try {

            // The JSON keys used are the names of the filter's username and password parameters.
            // On a parse error the map stays empty and the attribute is never set.
            map = objectMapper.readValue(request.getInputStream(), Map.class);
            request.setAttribute(LOGIN_BODY_JSON, map);

        } catch (Exception e) {
            logger.warn("json mapper error", e);
        }

        // A missing key or a failed parse gives the text "null", not a null value, as the
        // username.
        return String.valueOf(map.get(getUsernameParameter()));

    }

    @Override
    protected String obtainPassword(HttpServletRequest request) {
        String uri = request.getRequestURI();
        if (!uri.endsWith(suffix)) {

            return super.obtainPassword(request);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) request.getAttribute(LOGIN_BODY_JSON);

        // 본문 파싱에 실패하면 속성이 없으므로 비밀번호 없음으로 처리
        if (map == null) {
            return null;
        }

        // A missing password key gives the text "null"; non-string JSON values are turned into
        // text.
        return String.valueOf(map.get(getPasswordParameter()));

    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
