/*
 * A Spring ApplicationEvent for one request that holds no data of its own. Every getter forwards
 * to the EldatecEventContext given at construction, so events published for the same request see
 * the same, possibly still changing, values.
 */
package com.eldatec.framework.event;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationEvent;

/**
 * An event of one request. Its getters read the request's shared EldatecEventContext.
 */
public class EldatecEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the context is left out when the event is serialized and is null in a
     * deserialized copy.
     */
    private final transient EldatecEventContext eldatecEventContext;

    public EldatecEvent(EldatecEventContext eldatecEventContext, Object source) {
        // ApplicationEvent rejects a null source with IllegalArgumentException. The context is not
        // checked, and each forwarding getter needs it non-null.
        super(source);
        this.eldatecEventContext = eldatecEventContext;
    }

    public EldatecEventContext getEldatecEventContext() {
        return eldatecEventContext;
    }

    public String getControllerName() {
        return eldatecEventContext.getControllerName();
    }

    /**
     * The handler method's name, not the HTTP method, which getMethod returns.
     */
    public String getMethodName() {
        return eldatecEventContext.getMethodName();
    }

    /** The HTTP method. */
    public String getMethod() {
        return eldatecEventContext.getMethod();
    }

    public String getRequestUrl() {
        return eldatecEventContext.getRequestUrl();
    }

    public String getUserId() {
        return eldatecEventContext.getUserId();
    }

    public UserAgent getUserAgent() {
        return eldatecEventContext.getUserAgent();
    }

    public String getGuid() {
        return eldatecEventContext.getGuid();
    }

    public String getRemoteAddr() {
        return eldatecEventContext.getRemoteAddr();
    }

    public String getMenuId() {
        return eldatecEventContext.getMenuId();
    }

    public long getCreatedTimestamp() {
        return eldatecEventContext.getCreatedTimestamp();
    }

    public HttpServletRequest getHttpServletRequest() {
        return eldatecEventContext.getHttpServletRequest();
    }

    @SuppressWarnings("rawtypes")
    public Map getBizStatisticsDataMap() {
        return eldatecEventContext.getBizStatisticsDataMap();
    }
}
