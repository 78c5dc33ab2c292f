/*
 * Contract for sources of key/value data merged into each periodic status log.
 */
package com.eldatec.log.monitor.gatherer;

import java.util.Map;

import org.springframework.core.Ordered;

public interface IPeriodicalLogGatherer extends Ordered {

    Map<String,Object> gatherLogData();
}
