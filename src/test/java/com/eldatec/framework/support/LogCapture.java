/*
 * Attaches a list appender to one named logback logger when created and detaches it on close, so
 * it fits try-with-resources. While attached, every event the logger accepts is kept, and lines
 * returns their formatted messages in arrival order.
 */
package com.eldatec.framework.support;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/** Collects the lines written to one logger while it is open. */
public class LogCapture implements AutoCloseable {

    private final Logger logger;
    private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();

    public LogCapture(String loggerName) {
        // The cast holds only when logback is the SLF4J binding; another binding would throw
        // ClassCastException here.
        logger = (Logger) LoggerFactory.getLogger(loggerName);
        // Started before it is attached, because logback's appenders ignore events while they are
        // not started.
        appender.start();
        logger.addAppender(appender);
    }

    public List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (ILoggingEvent event : appender.list) {
            lines.add(event.getFormattedMessage());
        }
        return lines;
    }

    /**
     * Returns null when nothing has been logged yet.
     */
    public String last() {
        List<String> lines = lines();
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    @Override
    public void close() {
        // Detaching stops collection; events already captured stay readable.
        logger.detachAppender(appender);
    }
}
