/*
 * Writes periodic JSON log lines to the logstash logger, one per configured data processor, each
 * time writeLog is called. Nothing is written unless that logger is at debug level. As with the
 * access writer, a changed logger name takes effect only after afterPropertiesSet rebuilds the
 * logger.
 */
package com.eldatec.log.monitor.writer.logstash;

import com.eldatec.log.monitor.LogstashConstants;
import com.eldatec.log.monitor.processor.ILogDataProcessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class PeriodLogstashLogWriter implements InitializingBean{

    private List<ILogDataProcessor> logDataProcessors;
    private String logstashLoggerName = LogstashConstants.LOGSTASH_LOGGER_NAME;

    private Logger logstashLogger = LoggerFactory.getLogger(logstashLoggerName);
    private Logger logger = LoggerFactory.getLogger(PeriodLogstashLogWriter.class);
    private ObjectMapper om = new ObjectMapper();

    public void writeLog() {
        try {
            if (logstashLogger.isDebugEnabled()) {
                if (logDataProcessors != null && logDataProcessors.size() > 0) {
                    for (ILogDataProcessor dataProcessor : logDataProcessors) {
                        // Each processor has its own catch, so a serialization failure in one does
                        // not stop the later ones.
                        try{
                            logstashLogger.debug(om.writeValueAsString(dataProcessor.gatherAll()));
                        } catch (JsonProcessingException e) {
                            logger.error("   Error in mapping log data to json {}", e.getMessage());
                        }
                    }

                }
            }
        } catch (Exception e) {
            logger.error("   error in peroid log write");
            logger.trace("{}", ExceptionUtils.getStackTrace(e));
        }
    }

    public List<ILogDataProcessor> getLogDataProcessors() {
        return logDataProcessors;
    }

    public void setLogDataProcessors(List<ILogDataProcessor> logDataProcessors) {
        this.logDataProcessors = logDataProcessors;
    }

    public String getLogstashLoggerName() {
        return logstashLoggerName;
    }

    public void setLogstashLoggerName(String logstashLoggerName) {
        this.logstashLoggerName = logstashLoggerName;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        logstashLogger = LoggerFactory.getLogger(logstashLoggerName);
        logger.info("  Logstash period log name changed: {}", logstashLoggerName);
    }
}
