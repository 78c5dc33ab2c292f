/*
 * Start event carrying the request's context, adding nothing to EldatecEvent beyond its type.
 */
package com.eldatec.framework.event;

public class RequestStartedEvent extends EldatecEvent {

    public RequestStartedEvent(EldatecEventContext eldatecEventContext, Object source) {
        super(eldatecEventContext, source);
    }

}
