package com.eldatec.framework.constants;

/**
 * Keys and values shared by the framework's filters, interceptors, resolvers and log writers.
 */
public class EldatecConstants {

    /** Runtime modes, matched by name against the active Spring profiles. */
    public enum RUNTIME_MODE {
        local, dev, test, stage, prod
    }

    /* -------------------- request attributes -------------------- */
    /** The request's GUID, as the old BCM UI names it. */
    public static final String HTTP_ATTRIBUTE_KEY_GUID = "__globId__";
    public static final String HTTP_ATTRIBUTE_KEY_SYNCHRONIZED_TOKEN = "synchronizedToken";
    public static final String HTTP_ATTRIBUTE_KEY_USER_AGENT = "userAgent";

    /* -------------------- HTTP headers and parameters -------------------- */
    public static final String HTTP_HEADER_RESULT_CODE = "resultCode";
    public static final String HTTP_HEADER_RESULT_MESSAGE = "resultMessage";
    public static final String HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN = "synchronizedToken";
    public static final String HTTP_HEADER_KEY_USER_AGENT = "User-Agent";
    public static final String HTTP_PARAMETER_KEY_SYNCHRONIZED_TOKEN = "synchronizedToken";

    /* -------------------- model attributes -------------------- */
    /** The same keys as the result headers: the translator and CommonFieldSetter write them. */
    public static final String MV_ATTRIBUTE_KEY_RESULT_CODE = HTTP_HEADER_RESULT_CODE;
    public static final String MV_ATTRIBUTE_KEY_RESULT_MESSAGE = HTTP_HEADER_RESULT_MESSAGE;
    public static final String CONST_VALUE_DEFAULT_SECCESS_RESULT_CODE = "S0000";

    /** Error keys read by the old BCM UI. */
    public static final String OLD_KEY_ERROR_CODE = "__errCd__";
    public static final String OLD_KEY_ERROR_MESSAGE = "__errMsg__";

    /* -------------------- session attributes -------------------- */
    public static final String SESSION_KEY_SYNCHRONIZED_TOKEN = "synchronizedToken";
    public static final String SESSION_KEY_USERAGENT = "__userAgent__";

    /* -------------------- MDC -------------------- */
    public static final String MDC_KEY_GUID = "guid";
    public static final String MDC_KEY_USER_NAME = "userName";
    public static final String MDC_KEY_REQUEST_REMOTE_HOST = "req.remoteHost";
    public static final String MDC_KEY_REQUEST_REQUEST_URI = "req.requestURI";
    public static final String MDC_KEY_REQUEST_REQUEST_URL = "req.requestURL";
    public static final String MDC_KEY_REQUEST_METHOD = "req.method";
    public static final String MDC_KEY_REQUEST_USER_AGENT = "req.userAgent";

    /* -------------------- reload results -------------------- */
    /** Key under which a reload of an unknown bean reports its failure. */
    public static final String RELOAD_RESULT_CODE = "RESULT";
    public static final String RELOAD_SUCCESS_CODE = "SUCCESS";
    public static final String RELOAD_FAIL_CODE = "FAIL";

    /* -------------------- system properties -------------------- */
    public static final String SYSTEM_PROPERTIES_KEY_INSTANCE_ID = "eldatec.instanceId";
    public static final String SYSTEM_PROPERTIES_DEFAULT_VALUE_INSTANCE_ID = "default";
}
