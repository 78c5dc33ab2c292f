/*
 * Builds one "system.status" log record. Common header fields come first: timestamp, instance id,
 * host address and name, service group and type. Then the map from each configured gatherer is
 * merged in, in list order.
 */
package com.eldatec.log.monitor.processor;

import com.eldatec.framework.utils.ApplicationInfoUtil;
import com.eldatec.log.monitor.LogstashConstants;
import com.eldatec.log.monitor.gatherer.IPeriodicalLogGatherer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;

public class SystemStatusLogDataProcessor implements ILogDataProcessor {

    private String logType = "system.status";
    private List<IPeriodicalLogGatherer> logGatherers;
    /**
     * FastDateFormat is thread-safe, so one shared instance can format every call's timestamp.
     */
    private FastDateFormat fastDateFormat = FastDateFormat.getInstance(LogstashConstants.LOGSTASH_TIMESTAMP_FORMAT);
    private String serviceGroupName;

    public String getServiceGroupName() {
        return serviceGroupName;
    }

    public void setServiceGroupName(String serviceGroupName) {
        this.serviceGroupName = serviceGroupName;
    }

    public SystemStatusLogDataProcessor() {
    }

    @Override
    public Map<String, Object> gatherAll() {
        Map<String, Object> logData = new HashMap<>();

        // Each record is stamped when gatherAll runs, not when any gatherer measured its values.
        logData.put(LogstashConstants.LOGSTASH_KEY_TIMESTAMP, fastDateFormat.format(new Date()));
        logData.put(LogstashConstants.LOGSTASH_KEY_INSTANCE_ID, ApplicationInfoUtil.getInstanceId());
        logData.put(LogstashConstants.LOGSTASH_KEY_HOST_ADDRESS, ApplicationInfoUtil.getHostAddress());
        logData.put(LogstashConstants.LOGSTASH_KEY_HOST_NAME, ApplicationInfoUtil.getHostName());
        logData.put(LogstashConstants.LOGSTASH_KEY_SERVICE_GROUP_NAME, serviceGroupName);
        logData.put(LogstashConstants.LOGSTASH_KEY_TYPE, logType);

        // putAll overwrites, so a gatherer key equal to a header key or to an earlier gatherer's
        // key replaces it; a gatherer returning null would make putAll throw.
        if (logGatherers != null && logGatherers.size() > 0) {
            for (IPeriodicalLogGatherer logWriter : logGatherers) {
                Map<String, Object> data = logWriter.gatherLogData();
                logData.putAll(data);
            }
        }

        return logData;
    }

    public List<IPeriodicalLogGatherer> getLogGatherers() {
        return logGatherers;
    }

    public void setLogGatherers(List<IPeriodicalLogGatherer> logGatherers) {
        this.logGatherers = logGatherers;
    }

}
