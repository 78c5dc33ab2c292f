/*
 * Per-request state object. The constructor copies the HTTP method, request URI, remote address
 * and parsed user agent from the request once. Setters later add the GUID, user id, menu id,
 * handler names, arguments, model, exception, response body and async flag. Events wrap one
 * instance and read it through their getters, and the business statistics map is shared with them
 * by reference.
 */
package com.eldatec.framework.event;

import com.eldatec.framework.utils.UserAgentUtil;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.ModelAndView;

/**
 * The state of one request, built by EldatecEventPublisher from the request and filled in as the
 * request runs. Kept as a request attribute and shared by the events published for that request.
 */
public class EldatecEventContext {

    /**
     * Request attribute name under which the instance is kept, so later steps of the same request
     * find the same object.
     */
    public static final String HTTP_ATTRIBUTE_KEY_ELDATEC_EVENT_CONTEXT = "__eldatecEventContext__";

    private final HttpServletRequest httpServletRequest;
    /**
     * Epoch milliseconds at construction. Subtracting it from a later currentTimeMillis gives the
     * elapsed time.
     */
    private final long createdTimestamp = System.currentTimeMillis();
    private final String method;
    private final String requestUrl;
    private final String remoteAddr;
    private final UserAgent userAgent;

    /**
     * Each of these fields is null or false until its setter runs, and they are filled in as the
     * request progresses.
     */
    private String guid;
    private String userId;
    private String menuId;
    private String controllerName;
    private String methodName;
    private Object[] args;
    private ModelAndView modelAndView;
    private Exception exception;
    private Object responseBody;
    private boolean concurrentHandlingStarted;

    /** Holds String and numeric values, so it is left raw. */
    @SuppressWarnings("rawtypes")
    private final Map bizStatisticsDataMap = new HashMap();

    public EldatecEventContext(HttpServletRequest request) {
        this.httpServletRequest = request;
        this.method = request.getMethod();
        this.requestUrl = request.getRequestURI();
        this.remoteAddr = request.getRemoteAddr();
        // Parsed once here so every event reuses the same UserAgent.
        this.userAgent = UserAgentUtil.getUserAgent(request);
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getControllerName() {
        return controllerName;
    }

    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public ModelAndView getModelAndView() {
        return modelAndView;
    }

    public void setModelAndView(ModelAndView modelAndView) {
        this.modelAndView = modelAndView;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(Object responseBody) {
        this.responseBody = responseBody;
    }

    public boolean isConcurrentHandlingStarted() {
        return concurrentHandlingStarted;
    }

    public void setConcurrentHandlingStarted(boolean concurrentHandlingStarted) {
        this.concurrentHandlingStarted = concurrentHandlingStarted;
    }

    @SuppressWarnings("rawtypes")
    public Map getBizStatisticsDataMap() {
        return bizStatisticsDataMap;
    }
}
