/*
 * Counts live HTTP sessions for monitoring in a static counter shared by all listener instances,
 * incremented on each creation and decremented on each destruction.
 */
package com.eldatec.log.monitor;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 모니터링 전용
 * 현재 세션 카운트하는 리스너.
 */
public class EldatecHttpSessionCountListener implements HttpSessionListener {
    
    private static AtomicInteger counter = new AtomicInteger(0);
    
    @Override
    public void sessionCreated(HttpSessionEvent se) {
        counter.incrementAndGet();
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        counter.decrementAndGet();
        // Clamps at zero so that more destroy events than create events leave 0 rather than a
        // negative count.
        if (counter.get() < 0) {
            counter.set(0);
        }
    }
    
    public int getSessionCount() {
        return counter.intValue();
    }

}
