/*
 * Key names and fixed values for the logging code that builds JSON events for Logstash: the logger
 * name that routes them, field names for the main, performance, error and system-metric sections,
 * and cookie and session keys. All of them are public static and not final, so any code can
 * reassign them at runtime.
 */
package com.eldatec.log.monitor;

/**
 * logstash 로그에서 사용되는 상수
 */
public class LogstashConstants {

    /** 로거 : 로그스태시로 보낼 로그의 로거 설정 필요 */
    public static String LOGSTASH_LOGGER_NAME = "logstash.log";

    /* -------------------------- MAIN -------------------------- */
    /** json : 로그 시간 */
    public static String LOGSTASH_KEY_TIMESTAMP = "@timestamp";
    /**
     * Fields in the main section that identify the emitting instance, its host and its service
     * group.
     */
    public static String LOGSTASH_KEY_INSTANCE_ID = "instanceId";
    public static String LOGSTASH_KEY_HOST_ADDRESS = "hostAddress";
    public static String LOGSTASH_KEY_HOST_NAME = "hostName";
    public static String LOGSTASH_KEY_SERVICE_GROUP_NAME = "serviceGroupName";
    public static String LOGSTASH_KEY_TYPE = "type";

    /* -------------------------- COOKIE -------------------------- */
    public static String COOKIE_KEY_DAY_VISITOR_CHECK = "__ELDATEC_DAYVISITOR_ID";

    /* -------------------------- SESSION -------------------------- */
    /** session key. 일 방문자 체크 */
    public static String SESSION_KEY_DAY_VISITOR_CHECK = "__ELDATEC_DAYVISITOR_ID";
    
    /**
     * Timestamp pattern with milliseconds and an ISO-8601 offset; XXX prints the offset with a
     * colon, such as +09:00, or Z for UTC.
     */
    public static String LOGSTASH_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";


    /* -------------------------- REQUEST -------------------------- */
    /** request session key 참조값 */
    public static String SESSION_KEY_DEVICE = "device";
    
    public static String SESSION_KEY_INFLOWS = "site_inflows";

    
    /* -------------------------- PERFORMANCE START -------------------------- */
    public static String LOGSTASH_KEY_CONTROLLER_NAME = "controllerName";
    public static String LOGSTASH_KEY_METHOD_NAME = "methodName";
    public static String LOGSTASH_KEY_METHOD = "method";
    public static String LOGSTASH_KEY_REQUEST_URL = "requestUrl";
    public static String LOGSTASH_KEY_VIEW_NAME = "viewName";
    public static String LOGSTASH_KEY_ELAPSE_TIME = "elapseTime";
    public static String LOGSTASH_KEY_CLIENT_IP = "clientIp";
    public static String LOGSTASH_KEY_GUID = "guid";
    public static String LOGSTASH_KEY_LOCALE = "locale";
    public static String LOGSTASH_KEY_USER_AGENT = "userAgent";
    public static String LOGSTASH_KEY_USER_NAME = "userName";
    /**
     * Initialized from SESSION_KEY_DEVICE, which is declared earlier in the class, so it holds
     * device; reassigning SESSION_KEY_DEVICE later does not change it.
     */
    public static String LOGSTASH_KEY_DEVICE = LogstashConstants.SESSION_KEY_DEVICE;
    /* -------------------------- ERROR START -------------------------- */
    public static String LOGSTASH_KEY_EXCEPTION = "exception";
    public static String LOGSTASH_KEY_CLASS = "class";
    public static String LOGSTASH_KEY_MESSAGE = "message";
    public static String LOGSTASH_KEY_STACK_TRACE = "stackTrace";
    public static String LOGSTASH_KEY_THROW_EXCEPTION = "throwException";

    /**
     * Field names for the JVM and host metrics: CPU, heap and non-heap memory, garbage collection
     * and threads.
     */
    public static String LOGSTASH_KEY_CPU = "cpu";
    public static String LOGSTASH_KEY_HEAP_MEOMMY = "heapMemory";
    public static String LOGSTASH_KEY_NON_HEAP_MEOMMY = "nonHeapMemory";
    public static String LOGSTASH_KEY_GC = "garbageCollector";
    public static String LOGSTASH_KEY_THREAD = "thread";

    public static String LOGSTASH_KEY_INFLOWS = "inflows";

    public static String LOGSTASH_KEY_VISITOR_ID = "visitorId";
    
}
