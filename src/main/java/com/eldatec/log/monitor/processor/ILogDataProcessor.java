/*
 * Produces one complete log record as a key/value map.
 */
package com.eldatec.log.monitor.processor;

import java.util.Map;

public interface ILogDataProcessor {
    Map<String,Object> gatherAll();
}
