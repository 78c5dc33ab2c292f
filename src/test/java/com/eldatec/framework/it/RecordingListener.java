/*
 * Records each event it receives together with the thread that delivered it, so tests can check
 * both the order of events and which thread ran the listener.
 */
package com.eldatec.framework.it;

import com.eldatec.framework.event.EldatecEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.ApplicationListener;

/** Records the request events it hears, with the thread that delivered each. */
public class RecordingListener implements ApplicationListener<EldatecEvent> {

    /**
     * Copy-on-write lists, because an executor thread may append while the test thread reads.
     */
    final List<EldatecEvent> events = new CopyOnWriteArrayList<EldatecEvent>();
    final List<Thread> threads = new CopyOnWriteArrayList<Thread>();

    @Override
    public void onApplicationEvent(EldatecEvent event) {
        events.add(event);
        threads.add(Thread.currentThread());
    }
}
