package com.eldatec.framework.event;

/**
 * Published after the handler completes normally, with the handler that ran.
 */
public class ControllerExecutedEvent extends EldatecEvent {

    private static final long serialVersionUID = 1L;

    private transient Object handler;

    public ControllerExecutedEvent(EldatecEventContext eldatecEventContext, Object source) {
        super(eldatecEventContext, source);
    }

    public void setHandler(Object handler) {
        this.handler = handler;
    }
}
