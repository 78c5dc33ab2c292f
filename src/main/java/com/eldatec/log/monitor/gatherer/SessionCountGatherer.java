/*
 * Contributes the current session count, read from an injected session-count listener, to the
 * periodic status log under the key "allSession".
 */
package com.eldatec.log.monitor.gatherer;

import com.eldatec.log.monitor.EldatecHttpSessionCountListener;

import java.util.HashMap;
import java.util.Map;

public class SessionCountGatherer implements IPeriodicalLogGatherer {

    private EldatecHttpSessionCountListener listener;

    public EldatecHttpSessionCountListener getListener() {
        return listener;
    }

    public void setListener(EldatecHttpSessionCountListener listener) {
        this.listener = listener;
    }

    @Override
    public Map<String, Object> gatherLogData() {
        Map<String, Object> logData = new HashMap<>();
        // With no listener set, an empty map is returned, so the key is left out rather than
        // written as null.
        if(listener!=null){
            logData.put("allSession",listener.getSessionCount());
        }
        return logData;
    }

    @Override
    public int getOrder() {
        // Ordered value 1, one above the JVM statistics gatherer's 0.
        return 1;
    }
}
