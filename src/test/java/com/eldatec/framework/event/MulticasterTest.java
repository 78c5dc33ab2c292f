/*
 * Checks that AsyncEventListenerSupportMulticaster, using its own executor, delivers two events to
 * an @AsyncListener at the same time instead of one after the other on the publishing thread. It
 * also checks that the multicaster initializes when handed an async delegate and no executor.
 */
package com.eldatec.framework.event;

import static org.junit.Assert.assertTrue;

import com.eldatec.framework.event.multicaster.AsyncEventListenerSupportMulticaster;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.SimpleApplicationEventMulticaster;

public class MulticasterTest {

    /** Each delivery waits until two deliveries run at once. */
    @AsyncListener
    static class MeetingListener implements ApplicationListener<ApplicationEvent> {
        /**
         * Both latches start at two. arrived counts deliveries that started, and met counts
         * deliveries that saw the other one running.
         */
        final CountDownLatch arrived = new CountDownLatch(2);
        final CountDownLatch met = new CountDownLatch(2);

        @Override
        public void onApplicationEvent(ApplicationEvent event) {
            arrived.countDown();
            try {
                // If the two deliveries ran one after the other, the first would wait five seconds
                // and give up. Only the second would count down met, and the assertion below would
                // fail after ten seconds.
                if (arrived.await(5, TimeUnit.SECONDS)) {
                    met.countDown();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void ownExecutorRunsAsyncListenersSideBySide() throws Exception {
        AsyncEventListenerSupportMulticaster multicaster = new AsyncEventListenerSupportMulticaster();
        multicaster.afterPropertiesSet();
        MeetingListener listener = new MeetingListener();
        multicaster.addApplicationListener(listener);
        multicaster.multicastEvent(new ApplicationEvent("first") {});
        multicaster.multicastEvent(new ApplicationEvent("second") {});
        assertTrue(listener.met.await(10, TimeUnit.SECONDS));
        multicaster.destroy();

        // a supplied async delegate and no executor
        AsyncEventListenerSupportMulticaster supplied = new AsyncEventListenerSupportMulticaster();
        supplied.setAsyncEventMulticaster(new SimpleApplicationEventMulticaster());
        // This part passes as long as afterPropertiesSet throws nothing.
        supplied.afterPropertiesSet();
    }
}
