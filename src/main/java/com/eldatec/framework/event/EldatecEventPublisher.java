/*
 * Callbacks share one context per request through a request attribute, so their order matters:
 * preHandle must store it before the handler advice records controller, arguments and result and
 * publishes RequestStartedEvent; resolver advice then adds the exception and view; postHandle
 * publishes ControllerExecutedEvent; and afterCompletion or afterConcurrentHandlingStarted
 * publishes RequestCompletedEvent and removes the context. Each later step returns early when no
 * context is found. The enabled flag gates every step, and at debug level the request and its
 * outcome are also written to the log.
 */
package com.eldatec.framework.event;

import com.eldatec.framework.commons.IGuidGenerator;
import com.eldatec.framework.commons.IUserIdFinder;
import com.eldatec.framework.commons.impl.DefaultGuidGenerator;
import com.eldatec.framework.commons.impl.DefaultUserIdFinder;
import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.utils.UserAgentUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpHeaders;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Builds one EldatecEventContext per request, kept as a request attribute, and publishes
 * RequestStartedEvent, ControllerExecutedEvent and RequestCompletedEvent from it. As an
 * interceptor it creates, publishes and removes the context. As an aspect on controllers and
 * exception resolvers, it fills in arguments, results and exceptions between those steps.
 */
@Aspect
@ManagedResource("event:type=EldatecEventPublisher")
public class EldatecEventPublisher extends HandlerInterceptorAdapter implements ApplicationContextAware, InitializingBean {

    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private ApplicationContext applicationContext;

    /**
     * Read anew by every callback; when it is switched off after preHandle, the completion
     * callbacks skip their work, including removal of the context attribute.
     */
    private boolean enabled = true;

    /**
     * With required = false and no matching bean, Spring leaves this default instance in place;
     * the same holds for userIdFinder below.
     */
    @Autowired(required = false)
    private IGuidGenerator guidGenerator = new DefaultGuidGenerator();

    /**
     * Gate the response body and the model map in the debug completion trace.
     */
    private boolean writeResponseBody = true;
    private boolean writeReturnMap = true;
    private boolean writeRequestBody = true;
    /**
     * When true the completion trace adds the whole exception stack after its top frame; otherwise
     * it logs "(skip)" instead.
     */
    private boolean printStackTrace = false;

    @Autowired(required = false)
    private IUserIdFinder userIdFinder = new DefaultUserIdFinder();

    /**
     * Shared by all instances; used only to render non-String response bodies as JSON in the debug
     * trace.
     */
    private static ObjectMapper om = new ObjectMapper();

    /**
     * Name of the request header copied into the context's menu id; a missing or empty header
     * leaves the menu id unset.
     */
    private String menuIdKey = "__menuId__";
    private int keepAliveSeconds = 60;
    private int maxPoolSize = 100;
    private int queueCapacity = 1000;
    private RejectedExecutionHandler rejectedExecutionHandle;
    private Executor taskExecutor;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Start preHandle");
        }
        if (enabled) {
            createEventContext(request, response);
        }
        // Always returns true, so this interceptor never stops the chain, even when disabled or
        // when the context could not be built.
        return true;
    }

    private void createEventContext(HttpServletRequest request, HttpServletResponse response) {

        // The GUID is kept in a request attribute that outlives the event context removed at
        // completion, so a later dispatch of the same request, such as an async redispatch, keeps
        // its first GUID. The MDC is written on every dispatch, as that may run on another thread.
        String guid = (String) request.getAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID);
        if (guid == null) {
            guid = guidGenerator.generateUuid();
            request.setAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID, guid);
        }
        MDC.put(EldatecConstants.MDC_KEY_GUID, guid);

        EldatecEventContext eventContext = null;
        try {
            eventContext = new EldatecEventContext(request);
            eventContext.setGuid(guid);
            eventContext.setUserId(userIdFinder.getUserId(request));
            String menuId = request.getHeader(menuIdKey);
            if (menuId != null && !"".equals(menuId)) {
                eventContext.setMenuId(menuId);
            }
            // Stored last, so a context is exposed only once guid, user id and menu id are all
            // set.
            request.setAttribute(EldatecEventContext.HTTP_ATTRIBUTE_KEY_ELDATEC_EVENT_CONTEXT, eventContext);
        } catch (Exception e) {
            // On failure this only logs a warning and stores no context attribute. The aspect
            // advice, postHandle and the completion callbacks then return early.
            logger.warn(e.getMessage());
        }
    }

    @Before("@annotation(org.springframework.web.bind.annotation.RequestMapping) || execution(* org.springframework.web.servlet.mvc.Controller+.*(..)) ")
    public void beforeControllerExecuted(JoinPoint joinPoint) throws Throwable {
        if (logger.isTraceEnabled()) {
            logger.trace("Start RequestStartedEvent");
        }
        // When publishing is off the whole advice is skipped and the controller runs untouched.
        if (enabled) {
            // Class of the target object behind the proxy, recorded as the controller name.
            String targetName = joinPoint.getTarget().getClass().getName();
            String method = joinPoint.getSignature().getName();

            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                    .getRequest();

            EldatecEventContext eventContext = getEldatecEventContext(request);
            // No context means preHandle did not store one for this request, for example because
            // publishing was off then or creation failed.
            if (eventContext == null) {
                return;
            }

            // Each advised call on the same request overwrites arguments, controller and method
            // name and publishes one more RequestStartedEvent, so the values of the last advised
            // call remain.
            if (joinPoint.getArgs() != null) {
                eventContext.setArgs(joinPoint.getArgs());
            }

            eventContext.setControllerName(targetName);
            eventContext.setMethodName(method);
            // request 수행되기 전 trace
            httpRequestTrace(request, targetName, method, joinPoint.getArgs());

            // Listener failures are caught inside publishCreatedEvent, so they never stop the
            // controller from running.
            publishCreatedEvent(eventContext, joinPoint, targetName, method);
        }
    }

    /**
     * 예외 발생시 예외정보 셋팅
     */
    @AfterReturning(pointcut = "execution(* org.springframework.web.servlet.HandlerExceptionResolver+.resolveException(..)) ", returning = "mv")
    public void afterExceptionHandler(JoinPoint joinPoint, ModelAndView mv) throws Throwable {

        if (logger.isTraceEnabled()) {
            logger.trace("Catch Exception");
        }

        if (enabled) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                    .getRequest();

            EldatecEventContext eventContext = getEldatecEventContext(request);
            if (eventContext == null) {
                return;
            }

            // resolveException takes the handler's failure as its only Exception argument; it is
            // stored so afterCompletion can still report it.
            Object[] obj = joinPoint.getArgs();
            if (obj != null) {
                for (Object arg : obj) {
                    if (arg instanceof Exception) {
                        eventContext.setException((Exception) arg);
                    }
                }
            }

            // A null result means this resolver did not handle the exception, so any view already
            // stored is kept.
            if (mv != null) {
                eventContext.setModelAndView(mv);
            }

        }
    }

    /**
     * @ResponseBody 있는 요청 처리
     */
    @AfterReturning(pointcut = "@annotation(org.springframework.web.bind.annotation.RequestMapping) && @annotation(org.springframework.web.bind.annotation.ResponseBody) ", returning = "result")
    public void afterExecuteController(JoinPoint joinPoint, Object result) throws Throwable {

        if (logger.isTraceEnabled()) {
            logger.trace("afterExecuteController");
        }

        if (enabled) {
            try {
                // Unlike beforeControllerExecuted, any failure from here on, including no request
                // bound to the thread, is only logged and the controller's result is returned as
                // usual.
                HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                        .getRequest();

                EldatecEventContext eventContext = getEldatecEventContext(request);
                if (eventContext == null) {
                    return;
                }

                // Runs only for methods that carry both @RequestMapping and @ResponseBody; the
                // returned object is what the completion trace prints as @ResponseBody, and a null
                // return leaves any earlier body in place.
                if (result != null) {
                    eventContext.setResponseBody(result);
                }

            } catch (Exception e) {
                logger.warn(e.getMessage());
                logger.debug("StackTrace : {}", e);
            }
        }
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
            throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Start ControllerExecutedEvent");
        }

        // Checked before the enabled flag, so it logs even when publishing is off; handlers that
        // write the response body themselves, such as @ResponseBody methods, arrive here with a
        // null model.
        if (logger.isWarnEnabled() && modelAndView == null) {
            logger.warn("Model And View is Null");
        }

        if (enabled) {
            // Spring skips postHandle when the handler throws, so ControllerExecutedEvent follows
            // only normal handler completion.
            EldatecEventContext eventContext = getEldatecEventContext(request);
            if (eventContext == null) {
                return;
            }
            // A null model leaves in place any view an earlier step stored.
            if (modelAndView != null) {
                eventContext.setModelAndView(modelAndView);
            }
            ControllerExecutedEvent event = new ControllerExecutedEvent(eventContext, this);
            event.setHandler(handler);
            // Not wrapped in a try like the other publish calls, so an exception from a listener
            // run on this thread leaves postHandle with that exception.
            applicationContext.publishEvent(event);
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Start RequestCompletedEvent");
        }

        if (enabled) {
            try {
                EldatecEventContext eventContext = getEldatecEventContext(request);
                if (eventContext == null) {
                    return;
                }

                // A ModelAndViewDefiningException carries the view to render instead of an error,
                // so that view becomes the context's model and view.
                if (ex != null && ex instanceof ModelAndViewDefiningException) {
                    ModelAndView mv = ((ModelAndViewDefiningException) ex).getModelAndView();
                    eventContext.setModelAndView(mv);
                }

                // Example: a handler throws, a resolver handles it and Spring passes ex as null
                // here; the exception stored by afterExceptionHandler is then used for both the
                // event and the trace.
                if (ex == null && eventContext.getException() != null) {
                    ex = eventContext.getException();
                }

                publishCompletedEvent(request, eventContext, handler, ex, false);
                // Traced after publishing, so the trace shows the context as listeners left it.
                httpResponseTrace(eventContext, ex);
            } finally {
                // Removed in finally, so even when publishing or tracing throws, the next dispatch
                // of this request starts with no context and preHandle builds a fresh one.
                request.removeAttribute(EldatecEventContext.HTTP_ATTRIBUTE_KEY_ELDATEC_EVENT_CONTEXT);
            }
        }
    }

    @Override
    public void afterConcurrentHandlingStarted(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Start RequestCompletedEvent (async)");
        }

        if (enabled) {
            try {
                EldatecEventContext eventContext = getEldatecEventContext(request);
                if (eventContext == null) {
                    return;
                }
                // Spring calls this instead of postHandle and afterCompletion when the handler
                // starts async processing, so the completed event is published here with no
                // exception and the flag set, and the context is dropped before the async
                // redispatch.
                eventContext.setConcurrentHandlingStarted(true);
                publishCompletedEvent(request, eventContext, handler, null, true);
                httpResponseTrace(eventContext, null);
            } finally {
                request.removeAttribute(EldatecEventContext.HTTP_ATTRIBUTE_KEY_ELDATEC_EVENT_CONTEXT);
            }
        }
    }

    private void publishCreatedEvent(EldatecEventContext eldatecEventContext, JoinPoint joinpoint, String targetName,
            String methodName) {
        try {
            // The event only wraps the context; listeners read controller, method and arguments
            // from it.
            RequestStartedEvent rs = new RequestStartedEvent(eldatecEventContext, this);
            applicationContext.publishEvent(rs);
        } catch (Exception e) {
            // 어떤 이유든 에러 발생하더라도 서비스 영향 받지 않도록 한다.
            logger.warn("publishCreatedEvent exception: {} ", e.getMessage());
        }
    }

    private void publishCompletedEvent(HttpServletRequest request, EldatecEventContext eldatecEventContext, Object handler, Exception ex,
            boolean isAsyncCall) {
        try {
            // The event fixes its elapsed time on construction, measured from the context's
            // creation.
            RequestCompletedEvent rs = new RequestCompletedEvent(eldatecEventContext, this);

            // The exception is written into the shared context through the event, so listeners
            // reading the context see it as well.
            if (ex != null) {
                rs.setException(ex);
            }

            applicationContext.publishEvent(rs);
        } catch (Exception e) {
            // 어떤 이유든 에러 발생하더라도 서비스 영향 받지 않도록 한다.
            logger.debug(ExceptionUtils.getStackTrace(e));
            logger.warn(e.getMessage());
        }
    }

    protected void httpRequestTrace(HttpServletRequest request, String targetName, String method, Object[] args) {
        // Does nothing unless debug logging is on; any failure while formatting is logged and
        // swallowed, so tracing never disturbs the request.
        if (logger.isDebugEnabled()) {
            try {
                logger.debug("******************** Request Started ********************");

                logger.debug("Request Started");
                logger.debug("Handler ");
                logger.debug("    Controller  : {}", targetName);
                logger.debug("        Method  : {}", method);
                logger.debug("   HTTP Method  : {} ", request.getMethod());
                logger.debug("  Content Type  : {}", request.getContentType());

                logger.debug("   Request URI  : {}", request.getRequestURI());
                if (request.getParameterMap() != null && request.getParameterMap().size() > 0) {
                    logger.debug("    Parameters  : ");
                    printMap(request.getParameterMap());
                }

                UserAgent ua = UserAgentUtil.getUserAgent(request);

                // Skipped when UserAgentUtil returns null for this request.
                if (ua != null) {
                    logger.debug("    UserAgent   : {}", ua);
                    logger.debug("    OS          : {}", ua.getOperatingSystem().getName());
                    logger.debug("    Browser     : {}", ua.getBrowser().getName() + ":" + ua.getBrowserVersion());
                }
                // getSession(false) returns null instead of creating a session, so tracing never
                // opens one.
                if (request.getSession(false) != null) {
                    logger.debug("    Session Id  : {}", request.getSession(false).getId());
                    logger.debug(" creation time  : {}", new Date(request.getSession(false).getCreationTime()));
                } else {
                    logger.debug(" Session is null ");
                }
                if (MDC.get(EldatecConstants.MDC_KEY_GUID) != null) {
                    logger.debug("           GUID : {}", MDC.get(EldatecConstants.MDC_KEY_GUID));
                }
                // Logged as an HttpHeaders map, one entry per header name with all its values.
                logger.debug("       Headers  : {}", getRequestHeaders(request));
                if (args != null && args.length > 0) {
                    logger.debug("");
                    logger.debug("Arguments");

                    for (Object arg : args) {
                        if (arg != null) {
                            String type = arg.getClass().getSimpleName();
                            // Relies on each argument's toString; null arguments are skipped.
                            String value = arg.toString();
                            logger.debug("{} : {} ", type, value);
                        }
                    }
                }
                logger.debug("*********************************************************");
            } catch (Exception e) {
                logger.debug(ExceptionUtils.getStackTrace(e));
                logger.warn(e.getMessage());
            }
        }
    }

    protected void httpResponseTrace(EldatecEventContext eldatecEventContext, Exception ex) {
        if (logger.isDebugEnabled()) {
            try {
                // Whichever of postHandle, an exception resolver or a
                // ModelAndViewDefiningException stored a view last supplies it here.
                ModelAndView mv = eldatecEventContext.getModelAndView();
                logger.debug("******************* Request Completed ********************");
                logger.debug("Request Completed");

                logger.debug("    Controller  : {}", eldatecEventContext.getControllerName());
                logger.debug("        Method  : {}", eldatecEventContext.getMethodName());
                // Elapsed time is now minus the context's creation timestamp, e.g. 1250 - 1000
                // logs 250.
                logger.debug("    Elapse time : {}", (System.currentTimeMillis() - eldatecEventContext.getCreatedTimestamp()));
                logger.debug("ConcurrentHandlingStarted : {}", eldatecEventContext.isConcurrentHandlingStarted());

                if (mv != null) {
                    logger.debug("      View name : {}", mv.getViewName());
                    if (mv.getView() != null && mv.getView().getContentType() != null) {
                        logger.debug("   Content Type : {}", mv.getView().getContentType());
                    }
                    // Failures while printing the model are ignored here, so the response body and
                    // exception sections still follow.
                    if (this.writeReturnMap && mv.getModelMap() != null && mv.getModelMap().size() > 0) {
                        logger.debug(" ");
                        logger.debug("*** Return ModelMap ***  ");
                        try {
                            printModelAndView(mv);
                            logger.debug(" ");
                        } catch (Exception e) {
                            // Ignore Exception
                        }
                    }
                }
                if (this.writeResponseBody && eldatecEventContext != null && eldatecEventContext.getResponseBody() != null) {
                    // Strings are logged as they are; anything else is written as JSON, and a
                    // serialization failure falls to the outer catch, which ends the trace before
                    // the exception section.
                    if (eldatecEventContext.getResponseBody() instanceof String) {
                        logger.debug("@ResponseBody  : {}", eldatecEventContext.getResponseBody());
                    } else {
                        logger.debug("@ResponseBody  : {}", om.writeValueAsString(eldatecEventContext.getResponseBody()));
                    }
                    logger.debug("@ResponseBody Type : {}", eldatecEventContext.getResponseBody().getClass().getName());
                }
                if (ex != null) {
                    logger.debug("  ====================================================");
                    logger.debug("   Exception              : {} : {}", ex.getClass(), ex.getMessage());
                    // Only the top frame is logged here, showing where the exception was thrown.
                    if (ex.getStackTrace() != null && ex.getStackTrace().length > 0) {
                        logger.debug("   **** Exception  Class  : {} ", ex.getStackTrace()[0].getClassName());
                        logger.debug("   **** Exception  Method : {} ", ex.getStackTrace()[0].getMethodName());
                        logger.debug("   **** Exception  Line   : {} ", ex.getStackTrace()[0].getLineNumber());
                    }
                    if (this.printStackTrace) {
                        // With the exception as the last argument and no placeholder, SLF4J logs
                        // its full stack trace.
                        logger.debug("   **** Stack Trace       : ", ex);
                    } else {
                        logger.debug("   **** Stack Trace       : (skip)");
                    }
                }
                logger.debug("**********************************************************");
            } catch (Exception e) {
                logger.debug(ExceptionUtils.getStackTrace(e));
                logger.warn(e.getMessage());
            }
        }
    }

    /**
     * Copies every header into an HttpHeaders instance, adding each value separately, so a header
     * sent twice keeps both values in order.
     */
    @SuppressWarnings("unchecked")
    protected static HttpHeaders getRequestHeaders(HttpServletRequest request) {
        HttpHeaders headers = new HttpHeaders();
        Enumeration<String> names = request.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            Enumeration<String> values = request.getHeaders(name);
            while (values.hasMoreElements()) {
                headers.add(name, values.nextElement());
            }
        }
        return headers;
    }

    /**
     * Prints view name, view and each model attribute; entries under
     * BindingResult.MODEL_KEY_PREFIX are not printed alone but as the errors of the attribute they
     * belong to, e.g. a model with user and its binding result prints user and then its errors.
     */
    @SuppressWarnings("unchecked")
    protected void printModelAndView(ModelAndView mav) throws Exception {
        printValue("View name", (mav != null ? mav.getViewName() : null));
        printValue("View", (mav != null ? mav.getView() : null));
        // A null or empty model prints a single Model = null line.
        if (mav == null || mav.getModel().size() == 0) {
            printValue("Model", null);
        } else {
            for (String name : mav.getModel().keySet()) {
                if (!name.startsWith(BindingResult.MODEL_KEY_PREFIX)) {
                    Object value = mav.getModel().get(name);
                    printValue("Attribute = " + name + ", value", value);
                    Errors errors = (Errors) mav.getModel().get(BindingResult.MODEL_KEY_PREFIX + name);
                    if (errors != null) {
                        printValue("errors", errors.getAllErrors());
                    }
                }
            }
        }
    }

    /**
     * Each entry goes through printValue, so array values such as request parameters print as
     * lists.
     */
    protected void printMap(Map<String, ?> map) {
        if (map != null) {
            for (String name : map.keySet()) {
                Object value = map.get(name);
                printValue("          key = " + name + ", value", value);
            }
        }
    }

    /**
     * Arrays become lists so their elements print instead of an array identity; the label is
     * right-aligned to 20 characters, e.g. errors gets 14 leading spaces.
     */
    protected void printValue(String label, Object value) {
        if (value != null && value.getClass().isArray()) {
            value = CollectionUtils.arrayToList(value);
        }
        logger.debug(String.format("%20s = %s", label, value));
    }

    /**
     * Returns null when preHandle stored no context or completion has already removed it.
     */
    private EldatecEventContext getEldatecEventContext(HttpServletRequest request) {
        return (EldatecEventContext) request.getAttribute(EldatecEventContext.HTTP_ATTRIBUTE_KEY_ELDATEC_EVENT_CONTEXT);
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Exposed over JMX so publishing can be switched at runtime; each callback reads the flag when
     * it runs.
     */
    @ManagedAttribute
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces the GUID source; only requests that have no GUID attribute yet use it.
     */
    public void setGuidGenerator(IGuidGenerator guidGenerator) {
        this.guidGenerator = guidGenerator;
    }

    public int getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public void setKeepAliveSeconds(int keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    public void setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    public RejectedExecutionHandler getRejectedExecutionHandle() {
        return rejectedExecutionHandle;
    }

    public void setRejectedExecutionHandle(RejectedExecutionHandler rejectedExecutionHandle) {
        this.rejectedExecutionHandle = rejectedExecutionHandle;
    }

    public Executor getTaskExecutor() {
        return taskExecutor;
    }

    public void setTaskExecutor(Executor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * Only logs; no property is checked after injection.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        logger.trace("afterPropertiesSet");

    }

    /**
     * @return the userIdFinder
     */
    public IUserIdFinder getUserIdFinder() {
        return userIdFinder;
    }

    /**
     * @param userIdFinder the userIdFinder to set
     */
    public void setUserIdFinder(IUserIdFinder userIdFinder) {
        // Its result becomes the context's user id in preHandle; a failure there leaves the
        // request without a context.
        this.userIdFinder = userIdFinder;
    }

    /**
     * @return the menuIdKey
     */
    public String getMenuIdKey() {
        return menuIdKey;
    }

    /**
     * @param menuIdKey the menuIdKey to set
     */
    public void setMenuIdKey(String menuIdKey) {
        // Changing it switches which request header is read for the menu id on later requests.
        this.menuIdKey = menuIdKey;
    }

    /**
     * @return the printStackTrace
     */
    public boolean isPrintStackTrace() {
        return printStackTrace;
    }

    /**
     * @param printStackTrace the printStackTrace to set
     */
    public void setPrintStackTrace(boolean printStackTrace) {
        // Read only by the completion trace.
        this.printStackTrace = printStackTrace;
    }

}
