/*
 * Writes one JSON access-log line per completed request to a dedicated logstash logger. It writes
 * only when the feature flag is on and that logger is at debug level. writeLog assembles header
 * fields, then request data from extractData, then the optional getExtraData map, and serializes
 * the result with Jackson. extractData reads the completed-request event and, when a request is
 * available, records device type and referer origin. When a session exists it caches both in
 * session attributes, so they are resolved once per session. The logger name can be changed by
 * setter, but afterPropertiesSet must run afterward for the logger to be rebuilt.
 */
package com.eldatec.log.monitor.writer.logstash;

import com.eldatec.framework.event.RequestCompletedEvent;
import com.eldatec.framework.log.accesslog.IAccessLogDataExtractor;
import com.eldatec.framework.log.accesslog.IAccessLogWriter;
import com.eldatec.framework.utils.ApplicationInfoUtil;
import com.eldatec.log.monitor.LogstashConstants;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mobile.device.Device;
import org.springframework.mobile.device.DeviceResolver;
import org.springframework.mobile.device.DeviceType;

public class LogstashAccessLogWriter implements IAccessLogWriter, InitializingBean {

    private String logType = "access";
    private String logstashLoggerName = LogstashConstants.LOGSTASH_LOGGER_NAME;
    private String HEADER_KEY_REFERER = "Referer";

    /**
     * Built from the default name at construction; setLogstashLoggerName alone does not change it.
     */
    private Logger logstashLogger = LoggerFactory.getLogger(logstashLoggerName);
    private Logger logger = LoggerFactory.getLogger(LogstashAccessLogWriter.class);
    private IAccessLogDataExtractor accessLogDataExtractor;
    private ObjectMapper om = new ObjectMapper();
    private FastDateFormat fastDateFormat = FastDateFormat.getInstance(LogstashConstants.LOGSTASH_TIMESTAMP_FORMAT);

    private DeviceResolver deviceResolver;
    private String serviceGroupName;
    /**
     * Off by default, so writeLog does nothing until this is enabled.
     */
    private boolean useYN = false;
    /**
     * Controls whether the referer origin ("inflows") is recorded per session.
     */
    private boolean useInflowsInfo = true;

    public boolean isUseInflowsInfo() {
        return useInflowsInfo;
    }

    public void setUseInflowsInfo(boolean useInflowsInfo) {
        this.useInflowsInfo = useInflowsInfo;
    }

    public boolean isUseYN() {
        return useYN;
    }

    public void setUseYN(boolean useYN) {
        this.useYN = useYN;
    }

    public String getLogstashLoggerName() {
        return logstashLoggerName;
    }

    public void setLogstashLoggerName(String logstashLoggerName) {
        this.logstashLoggerName = logstashLoggerName;
    }

    public DeviceResolver getDeviceResolver() {
        return deviceResolver;
    }

    public void setDeviceResolver(DeviceResolver deviceResolver) {
        this.deviceResolver = deviceResolver;
    }

    public String getServiceGroupName() {
        return serviceGroupName;
    }

    public void setServiceGroupName(String serviceGroupName) {
        this.serviceGroupName = serviceGroupName;
    }

    @Override
    public void writeLog(RequestCompletedEvent event, Object vo) {
        if (!useYN) {
            return;
        }

        try {
            // The record is only built when the logstash logger would emit debug output, which
            // saves the work otherwise.
            if (logstashLogger.isDebugEnabled()) {
                logger.debug("logstash access log start");
                Map<String, Object> logData = new HashMap<>();

                logData.put(LogstashConstants.LOGSTASH_KEY_TIMESTAMP, fastDateFormat.format(new Date()));
                logData.put(LogstashConstants.LOGSTASH_KEY_INSTANCE_ID, ApplicationInfoUtil.getInstanceId());
                logData.put(LogstashConstants.LOGSTASH_KEY_HOST_ADDRESS, ApplicationInfoUtil.getHostAddress());
                logData.put(LogstashConstants.LOGSTASH_KEY_HOST_NAME, ApplicationInfoUtil.getHostName());
                logData.put(LogstashConstants.LOGSTASH_KEY_SERVICE_GROUP_NAME, serviceGroupName);
                logData.put(LogstashConstants.LOGSTASH_KEY_TYPE, logType);
                // Request data is merged after the header and can replace a header key of the same
                // name; extra data is merged last and can replace both.
                Map<String, Object> data = extractData(event, vo);
                logData.putAll(data);
                Map<String, Object> extraData = getExtraData(event, vo);
                if (extraData != null) {
                    logData.putAll(extraData);
                }
                logstashLogger.debug(om.writeValueAsString(logData));

            }
        } catch (JsonProcessingException e) {
            logger.error("   Error in mapping log data to json. {}", e.getMessage());
        } catch (Exception e) {
            logger.error("!   Error in logging. {}", e.getMessage());
        }
    }

    private String getRefererHost(String referer) {
        URI uri = null;
        try {
            uri = new URI(referer);
        } catch (URISyntaxException e) {
            logger.error("referer url has wrong syntax");
        }
        if (uri != null) {

            if (uri.getPort() > 0) {
                return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
            } else {
                return uri.getScheme() + "://" + uri.getHost();
            }
        } else {
            return "";
        }
    }

    private Map<String, Object> extractData(RequestCompletedEvent event, Object vo) {
        Map<String, Object> logData = new HashMap<>();

        logData.put(LogstashConstants.LOGSTASH_KEY_CONTROLLER_NAME, event.getControllerName());
        logData.put(LogstashConstants.LOGSTASH_KEY_METHOD_NAME, event.getMethodName());
        logData.put(LogstashConstants.LOGSTASH_KEY_METHOD, event.getMethod());
        logData.put(LogstashConstants.LOGSTASH_KEY_REQUEST_URL, event.getRequestUrl());
        // An empty string stands in when the request produced no ModelAndView.
        logData.put(LogstashConstants.LOGSTASH_KEY_VIEW_NAME, event.getModelAndView() != null ? event.getModelAndView().getViewName() : "");
        logData.put(LogstashConstants.LOGSTASH_KEY_ELAPSE_TIME, event.getElapseTime());
        // Only the exception class, message and topmost stack frame are kept, plus a 1/0 flag for
        // easy counting.
        if (event.getException() != null) {
            Map<String, Object> exception = new HashMap<>();
            exception.put(LogstashConstants.LOGSTASH_KEY_CLASS, event.getException().getClass());
            exception.put(LogstashConstants.LOGSTASH_KEY_MESSAGE, event.getException().getMessage());
            if (event.getException().getStackTrace().length > 0) {
                exception.put(LogstashConstants.LOGSTASH_KEY_STACK_TRACE, event.getException().getStackTrace()[0]);
            }
            logData.put(LogstashConstants.LOGSTASH_KEY_EXCEPTION, exception);
            logData.put(LogstashConstants.LOGSTASH_KEY_THROW_EXCEPTION, 1);
        }else {
            // The exception key is present but null, so every record has the same fields.
            logData.put(LogstashConstants.LOGSTASH_KEY_EXCEPTION, null);
            logData.put(LogstashConstants.LOGSTASH_KEY_THROW_EXCEPTION, 0);
        }

        logData.put(LogstashConstants.LOGSTASH_KEY_CLIENT_IP, event.getRemoteAddr());
        logData.put(LogstashConstants.LOGSTASH_KEY_GUID, event.getGuid());
        logData.put(LogstashConstants.LOGSTASH_KEY_LOCALE, LocaleContextHolder.getLocale().toString());
        logData.put(LogstashConstants.LOGSTASH_KEY_USER_AGENT, event.getUserAgent());
        // The real user id is logged only at trace level; otherwise only its hashCode is written.
        if(logstashLogger.isTraceEnabled()) {
            logData.put(LogstashConstants.LOGSTASH_KEY_USER_NAME, event.getUserId());
        } else {
            logData.put(LogstashConstants.LOGSTASH_KEY_USER_NAME, event.getUserId().hashCode());
        }
        Map<String, Long> bizStatisticsData = event.getBizStatisticsDataMap();
        if(bizStatisticsData!= null) {
            logData.put("biz", bizStatisticsData);
        }

        HttpServletRequest request = event.getHttpServletRequest();
        // Without a servlet request, the device and inflows fields are left out.
        if (request == null) {
            return logData;
        }

        // getSession(false) does not create a session just for logging.
        HttpSession session = request.getSession(false);
        if (session != null) {
            // Device type is resolved on the first logged request of a session and then reused.
            // Mobile is checked first, then normal, and anything else counts as tablet.
            if (session.getAttribute(LogstashConstants.SESSION_KEY_DEVICE) == null) {
                Device device = deviceResolver.resolveDevice(request);
                session.setAttribute(LogstashConstants.SESSION_KEY_DEVICE, device.isMobile() ? DeviceType.MOBILE : device.isNormal() ? DeviceType.NORMAL : DeviceType.TABLET);
            }
            logData.put(LogstashConstants.LOGSTASH_KEY_DEVICE, session.getAttribute(LogstashConstants.SESSION_KEY_DEVICE));

            if (useInflowsInfo) {
                // The referer of the first logged request in the session is kept. An empty string
                // is stored when there is none, so later requests don't look again.
                if (session.getAttribute(LogstashConstants.SESSION_KEY_INFLOWS) == null) {
                    String referer = request.getHeader(HEADER_KEY_REFERER);
                    if (referer != null) {
                        session.setAttribute(LogstashConstants.SESSION_KEY_INFLOWS, getRefererHost(referer));
                    }else{
                        logger.debug("referer is null");
                        session.setAttribute(LogstashConstants.SESSION_KEY_INFLOWS, "");
                    }
                }

                logData.put(LogstashConstants.LOGSTASH_KEY_INFLOWS, session.getAttribute(LogstashConstants.SESSION_KEY_INFLOWS));
            }

        } else {
            // Without a session there is nowhere to cache, so the device is resolved on every
            // request.
            Device device = deviceResolver.resolveDevice(request);
            logData.put(LogstashConstants.LOGSTASH_KEY_DEVICE, device.isMobile() ? DeviceType.MOBILE : device.isNormal() ? DeviceType.NORMAL : DeviceType.TABLET);
        }

        return logData;
    }

    /**
     * Hook for subclasses; the null returned here is skipped by writeLog.
     */
    public Map<String, Object> getExtraData(RequestCompletedEvent event, Object vo) {
        return null;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        logstashLogger = LoggerFactory.getLogger(logstashLoggerName);
        logger.info("  Logstash access log name changed: {}", logstashLoggerName);
    }

    @Override
    public void setAccessLogDataExtractor(IAccessLogDataExtractor dataExtractor) {
        this.accessLogDataExtractor = dataExtractor;
    }

    @Override
    public IAccessLogDataExtractor getAccessLogDataExtractor(RequestCompletedEvent event) {
        return accessLogDataExtractor;
    }

    @Override
    public IAccessLogDataExtractor getAccessLogDataExtractor() {
        return accessLogDataExtractor;
    }
}
