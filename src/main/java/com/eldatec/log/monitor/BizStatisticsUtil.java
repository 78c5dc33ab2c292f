/*
 * Static helpers that record per-request business statistics into the map of the
 * EldatecEventContext stored as a request attribute. Each put method looks up the context,
 * rewrites dots in the key to underscores and stores the value; when the request has no context,
 * the value is dropped and only an info line is logged.
 */
package com.eldatec.log.monitor;

import com.eldatec.framework.event.EldatecEventContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizStatisticsUtil {
    
    /**
     * Public and not final, so the value accumulateCount writes is whatever this field holds at
     * call time.
     */
    public static int BIZ_STATISTICS_COUNTED = 1;

    private static Logger logger = LoggerFactory.getLogger(BizStatisticsUtil.class); 
    
    public static void putDataForGroupRank(HttpServletRequest request, String key, String value) {
        EldatecEventContext eventContext = getEldatecEventContext(request);

        // The key is sanitized before the context check, so a null key throws NullPointerException
        // in sanitizeKey even when no context exists.
        String sanitizedKey = sanitizeKey(key);
        
        if (eventContext != null) {
            // A put under an existing sanitized key replaces the earlier value; group-rank strings
            // and numeric values share one map and one key space.
            eventContext.getBizStatisticsDataMap().put(sanitizedKey, value);
            if(logger.isDebugEnabled())
                logger.debug("biz statistics data: {} - {}", sanitizedKey, value);
        } else {
            // 이것이 발생할 수 있는가?
            if(logger.isInfoEnabled())
                logger.info("EventContext is null");
        }
    }
    
    public static void putDataForNumeric(HttpServletRequest request, String key, int value) {
        EldatecEventContext eventContext = getEldatecEventContext(request);

        String sanitizedKey = sanitizeKey(key);
        
        if (eventContext != null) {
            eventContext.getBizStatisticsDataMap().put(sanitizedKey, value);
            if(logger.isDebugEnabled())
                logger.debug("biz statistics data: {} - {}", sanitizedKey, value);
        } else {
            if(logger.isInfoEnabled())
                logger.info("EventContext is null");
        }
    }
    
    public static void putDataForNumeric(HttpServletRequest request, String key, double value) {
        EldatecEventContext eventContext = getEldatecEventContext(request);

        String sanitizedKey = sanitizeKey(key);
        
        if (eventContext != null) {
            eventContext.getBizStatisticsDataMap().put(sanitizedKey, value);
            if(logger.isDebugEnabled())
                logger.debug("biz statistics data: {} - {}", sanitizedKey, value);
        } else {
            // 이것이 발생할 수 있는가?
            if(logger.isInfoEnabled())
                logger.info("EventContext is null");
        }
    }
    
    public static void accumulateCount(HttpServletRequest request, String key) {
        EldatecEventContext eventContext = getEldatecEventContext(request);

        String sanitizedKey = sanitizeKey(key);
        
        if (eventContext != null) {
            // Writes the constant rather than adding to an existing entry, so calling this twice
            // for one key in the same request still leaves 1.
            eventContext.getBizStatisticsDataMap().put(sanitizedKey, BIZ_STATISTICS_COUNTED);
            if(logger.isDebugEnabled())
                logger.debug("biz statistics counted: {} - {}", sanitizedKey, BIZ_STATISTICS_COUNTED);
        } else {
            // 이것이 발생할 수 있는가?
            if(logger.isInfoEnabled())
                logger.info("EventContext is null");
        }
    }
    
    /**
     * 키에 포함된 . 을 _ 로 치환한다.
     */
    private static String sanitizeKey(String scoreKey) {
        // For example, order.total.amount becomes order_total_amount, since every dot is replaced,
        // not just the first.
        if (scoreKey.contains(".")) {
            return StringUtils.replace(scoreKey, ".", "_");
        }
        return scoreKey;
    }
    
    private static EldatecEventContext getEldatecEventContext(HttpServletRequest request) {
        return (EldatecEventContext) request
                .getAttribute(EldatecEventContext.HTTP_ATTRIBUTE_KEY_ELDATEC_EVENT_CONTEXT);
    }  
    

}
