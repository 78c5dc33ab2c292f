/*
 * Completion event whose elapsed time is fixed when it is built; model, response body and
 * exception are read through from the shared context, so setException also changes the context.
 */
package com.eldatec.framework.event;

import org.springframework.web.servlet.ModelAndView;

public class RequestCompletedEvent extends EldatecEvent {

    public static String HTTP_ATTRIBUTE_KEY_MODELANDVIEW = "mv";

    private long elapseTime;

    public RequestCompletedEvent(EldatecEventContext requestStartedEvent, Object source) {
        super(requestStartedEvent, source);
        // E.g. an event timestamp of 1300 and a creation timestamp of 1000 give 300.
        elapseTime = getTimestamp() - requestStartedEvent.getCreatedTimestamp();
    }

    public ModelAndView getModelAndView() {
        return getEldatecEventContext().getModelAndView();
    }

    public long getElapseTime() {
        return elapseTime;
    }

    public Exception getException() {
        return getEldatecEventContext().getException();
    }

    public void setException(Exception exception) {
        getEldatecEventContext().setException(exception);
    }

    public Object getResponsebody() {
        return getEldatecEventContext().getResponseBody();
    }
}
