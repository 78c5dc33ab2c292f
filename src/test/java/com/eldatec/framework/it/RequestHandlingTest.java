/*
 * Drives requests through the context built by the framework's start and checks what each part
 * leaves behind: MDC entries, listener deliveries, access and logstash lines, error-log rows, JSON
 * result codes, token checks and a JMX reload. Most tests send a request through mockMvc. They
 * then read the JSON body via json(), a captured log line, or a row queried by the request's GUID
 * attribute. The injected listeners are shared beans, so the event test clears their lists before
 * counting.
 */
package com.eldatec.framework.it;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.event.ControllerExecutedEvent;
import com.eldatec.framework.event.EldatecEventPublisher;
import com.eldatec.framework.event.RequestCompletedEvent;
import com.eldatec.framework.event.RequestStartedEvent;
import com.eldatec.framework.license.LicenseChecker;
import com.eldatec.framework.reload.ReloadMulticaster;
import com.eldatec.framework.support.LogCapture;
import com.eldatec.framework.webmvc.filter.GuidGenerateServletFilter;
import com.eldatec.framework.webmvc.filter.MDCInsertingServletFilter;
import com.eldatec.log.monitor.PeriodLogTimer;
import com.eldatec.test.support.ControllerTestSupport;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

import org.junit.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.ModelAndView;

/** The parts that run through a request, in the context the framework's start builds. */
public class RequestHandlingTest extends ControllerTestSupport {

    /**
     * User agents of two different browsers; the session test sends one and then the other.
     */
    private static final String CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";

    /**
     * One mapper shared by json() and by the tests that parse logstash lines or the code list into
     * plain maps and lists.
     */
    private final ObjectMapper om = new ObjectMapper();

    @Autowired
    private WebApplicationContext wac;

    @Autowired
    private DataSource dataSource;

    /**
     * Qualified by name because AsyncRecordingListener is also a RecordingListener, so matching by
     * type alone would find two beans.
     */
    @Autowired
    @Qualifier("recordingListener")
    private RecordingListener syncListener;

    @Autowired
    private AsyncRecordingListener asyncListener;

    /**
     * Parses the response body as a JSON object into an untyped map. The code-list test gets a
     * JSON array back, so it parses a List itself instead.
     */
    private Map<?, ?> json(MvcResult result) throws Exception {
        return om.readValue(result.getResponse().getContentAsString(), Map.class);
    }

    @Test
    public void licenceCheckPrintsTheUnregisteredBanner() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // validateLicense writes its banner to the stream it is given, so a buffer captures it.
        // Autoflush with UTF-8 keeps the non-ASCII message intact when the buffer is read back.
        wac.getBean(LicenseChecker.class).validateLicense(new PrintStream(out, true, "UTF-8"));
        String banner = out.toString("UTF-8");
        assertTrue(banner, banner.contains("\\____/ |_| \\_||_|  \\_\\|______|"));
        assertTrue(banner, banner.contains("라이선스가 존재하지 않습니다."));

        // a licence file that is there is still refused (-100)
        out.reset();
        // The same buffer is reset first, so only this second checker's output is tested.
        new LicenseChecker("/properties/exception.properties").validateLicense(new PrintStream(out, true, "UTF-8"));
        assertTrue(out.toString("UTF-8").contains("라이선스가 유효하지 않습니다."));
    }

    @Test
    public void filtersPutGuidAndRequestDetailsInMdc() throws Exception {
        GuidGenerateServletFilter guidFilter = new GuidGenerateServletFilter();
        // Initialised against the context's servlet context, so the filters can reach the
        // context's beans; the end of the test covers the case without one.
        guidFilter.init(new MockFilterConfig(wac.getServletContext()));
        MDCInsertingServletFilter mdcFilter = new MDCInsertingServletFilter();
        mdcFilter.init(new MockFilterConfig(wac.getServletContext()));
        final Map<String, String> seen = new HashMap<String, String>();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/test/model");
        // The chain runs the GUID filter, then the MDC filter, then this servlet. The servlet
        // copies the MDC while both filters are still inside the chain, because once the chain
        // returns the GUID entry is gone, as the last assertion checks.
        new MockFilterChain(new HttpServlet() {
            @Override
            public void service(ServletRequest req, ServletResponse res) {
                seen.putAll(MDC.getCopyOfContextMap());
            }
        }, guidFilter, mdcFilter).doFilter(request, new MockHttpServletResponse());

        // The GUID is 32 characters long and equals the value stored as a request attribute, so
        // log lines and request-scoped code share one id.
        assertEquals(32, seen.get(EldatecConstants.MDC_KEY_GUID).length());
        assertEquals(request.getAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID), seen.get(EldatecConstants.MDC_KEY_GUID));
        assertEquals("/test/model", seen.get(EldatecConstants.MDC_KEY_REQUEST_REQUEST_URI));
        // No user is signed in on this request, so the user name falls back to GUEST.
        assertEquals("GUEST", seen.get(EldatecConstants.MDC_KEY_USER_NAME));
        // Checked on the test thread after the chain has returned: the GUID entry has been removed
        // by then, so it does not carry over to later work on this thread.
        assertNull(MDC.get(EldatecConstants.MDC_KEY_GUID));

        // without a Spring context the filters keep their own generator and finder
        new GuidGenerateServletFilter().init(new MockFilterConfig());
        new MDCInsertingServletFilter().init(new MockFilterConfig());
    }

    @Test
    public void requestEventsReachPlainListenersOnThePublishingThreadAndAsyncListenersOnTheExecutor() throws Exception {
        // Cleared so that indices 0 to 2 and the count of three refer to this request alone.
        syncListener.events.clear();
        asyncListener.events.clear();
        asyncListener.threads.clear();
        mockMvc.perform(get("/test/model").param("name", "Lee"));

        // One request publishes exactly three events, in order: started, controller executed,
        // completed.
        assertEquals(Arrays.<Class<?>>asList(RequestStartedEvent.class, ControllerExecutedEvent.class, RequestCompletedEvent.class),
                Arrays.<Class<?>>asList(syncListener.events.get(0).getClass(), syncListener.events.get(1).getClass(),
                        syncListener.events.get(2).getClass()));
        // Plain listeners run on the thread that performed the request, which under MockMvc is the
        // test thread.
        assertTrue(syncListener.threads.contains(Thread.currentThread()));
        RequestCompletedEvent completed = (RequestCompletedEvent) syncListener.events.get(2);
        assertEquals("model", completed.getMethodName());
        assertEquals("Hello Lee", completed.getModelAndView().getModel().get("greeting"));

        // Polls up to 100 times at 50 ms, about five seconds in all, and stops as soon as the
        // three asynchronous events have arrived.
        for (int i = 0; i < 100 && asyncListener.events.size() < 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, asyncListener.events.size());
        // No asynchronous delivery ran on the test thread, so all of them went through the
        // executor.
        assertFalse(asyncListener.threads.contains(Thread.currentThread()));

        // a request whose context was not built publishes nothing and is not broken
        syncListener.events.clear();
        // Called directly with a bare request and a null handler. The request never passed the
        // publisher's earlier steps, so its event context was never built, and the call must
        // return without publishing.
        wac.getBean(EldatecEventPublisher.class).postHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null, new ModelAndView());
        assertTrue(syncListener.events.isEmpty());
    }

    @Test
    public void accessLogLinePerRequest() throws Exception {
        try (LogCapture access = new LogCapture("access")) {
            mockMvc.perform(get("/test/model").param("name", "Park"));
            // The comma-separated line holds the controller class, method, HTTP method, request
            // URI, the path without its leading slash, an elapsed-time number and the outcome.
            assertTrue(access.last(), access.last().matches(
                    "com\\.eldatec\\.framework\\.it\\.TestController,model,GET,/test/model,test/model,\\d+,success"));
        }
    }

    @Test
    public void logstashLineCarriesBizStatistics() throws Exception {
        try (LogCapture logstash = new LogCapture("logstash.log")) {
            // A desktop browser's user agent is what the device field reports as NORMAL.
            mockMvc.perform(get("/test/stats").header("User-Agent", CHROME));
            Map<?, ?> line = om.readValue(logstash.last(), Map.class);
            assertEquals("access", line.get("type"));
            assertEquals("/test/stats", line.get("requestUrl"));
            assertEquals("NORMAL", line.get("device"));
            // The controller's dotted keys order.amount and order.count come back with
            // underscores, grouped under one biz object.
            Map<String, Object> biz = new HashMap<String, Object>();
            biz.put("order_amount", 3);
            biz.put("order_count", 1);
            assertEquals(biz, line.get("biz"));
        }
    }

    @Test
    public void periodicSystemStatus() throws Exception {
        try (LogCapture logstash = new LogCapture("logstash.log")) {
            // a new interval replaces the running schedule
            wac.getBean(PeriodLogTimer.class).reschedule(30);
            wac.getBean(PeriodLogTimer.class).run();
            Map<?, ?> line = om.readValue(logstash.last(), Map.class);
            assertEquals("system.status", line.get("type"));
            // Only checks that the keys are present, because the values depend on the machine
            // running the test.
            assertTrue(line.toString(), line.keySet().containsAll(Arrays.asList("cpuUsage", "heapMemoryUsage",
                    "nonHeapMemoryUsage", "garbageCollector", "thread", "allSession", "hostName", "instanceId")));
        }
    }

    @Test
    public void exceptionChainTracedIntoErrLog() throws Exception {
        // The menu id goes both as a header and as a parameter. The controller throws an exception
        // that wraps another, and the client gets only the generic E0000 code.
        MvcResult result = mockMvc.perform(get("/test/cause").header("__menuId__", "M001").param("__menuId__", "M001")).andReturn();
        assertEquals("E0000", json(result).get("resultCode"));
        // The row is found by the request's GUID and a program name ending in /cause. Level 1
        // holds the generic message, and level 2 the inner message with code 00000. Level 3 stays
        // empty because the chain has only two exceptions.
        Map<String, Object> row = new JdbcTemplate(dataSource).queryForMap(
                "SELECT * FROM NSF_ERR_LOG WHERE GLOB_ID = ? AND ERR_PRGM_NM1 LIKE '%/cause'",
                result.getRequest().getAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID));
        assertEquals("System error.", row.get("RSLT_MSG1"));
        assertEquals("inner", row.get("RSLT_MSG2"));
        assertEquals("00000", row.get("RSLT_MSG_CD2"));
        assertNull(row.get("RSLT_MSG3"));
    }

    @Test
    public void unmappedUrlIsAnsweredWithE1003() throws Exception {
        // No controller maps /nowhere; the answer is still a JSON body with code E1003 and the
        // path in its message.
        Map<?, ?> body = json(mockMvc.perform(get("/nowhere")).andReturn());
        assertEquals("E1003", body.get("resultCode"));
        assertEquals("No handler found for /nowhere.", body.get("resultMessage"));
    }

    @Test
    public void registeredResolversAreAskedAndTheirViewsMerged() throws Exception {
        // a missing parameter: Spring's resolver answers 400 itself
        MvcResult result = mockMvc.perform(get("/test/model")).andReturn();
        // Without the name parameter, binding fails and Spring's own resolver answers 400 with an
        // empty body, so json() cannot be used here.
        assertEquals(400, result.getResponse().getStatus());
        assertEquals("", result.getResponse().getContentAsString());
        // the controller's own handler gives the view, merged with the error code
        Map<?, ?> merged = json(mockMvc.perform(get("/test/mapped")).andReturn());
        assertEquals("controller", merged.get("handledBy"));
        assertEquals("E9002", merged.get("resultCode"));
    }

    @Test
    public void synchronizerTokenIsAcceptedOnce() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The first submit carries no token, so it is refused with E1002. A token comes back in
        // the synchronizedToken response header, tied to the session the later calls reuse.
        MvcResult first = mockMvc.perform(post("/test/submit").session(session)).andReturn();
        assertEquals("E1002", json(first).get("resultCode"));
        String token = first.getResponse().getHeader("synchronizedToken");

        // The token is accepted once from a header; the same token sent again as a parameter is
        // refused with E1001.
        MvcResult accepted = mockMvc.perform(post("/test/submit").session(session).header("synchronizedToken", token)).andReturn();
        assertEquals(Boolean.TRUE, json(accepted).get("saved"));
        MvcResult reused = mockMvc.perform(post("/test/submit").session(session).param("synchronizedToken", token)).andReturn();
        assertEquals("E1001", json(reused).get("resultCode"));
        // The cs=y parameter lets a submit through without any token.
        MvcResult skipped = mockMvc.perform(post("/test/submit").session(session).param("cs", "y")).andReturn();
        assertEquals(Boolean.TRUE, json(skipped).get("saved"));
    }

    @Test
    public void userAgentIsParsedOncePerSession() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The same session sends one browser's user agent and then another's. The second request's
        // attribute still shows the first browser, so the parsed agent is kept for the session.
        mockMvc.perform(get("/test/model").param("name", "a").session(session).header("User-Agent", CHROME));
        MvcResult second = mockMvc.perform(get("/test/model").param("name", "a").session(session).header("User-Agent", FIREFOX)).andReturn();
        UserAgent ua = (UserAgent) second.getRequest().getAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_USER_AGENT);
        assertEquals(Browser.CHROME, ua.getBrowser().getGroup());
    }

    @Test
    public void codesByLocale() throws Exception {
        // Read as bytes so Jackson decodes the UTF-8 itself, without relying on the response's
        // character encoding. The common group has three codes, and only the second one's name is
        // checked per locale.
        List<?> ko = om.readValue(mockMvc.perform(get("/test/codes").param("locale", "ko_KR")).andReturn().getResponse().getContentAsByteArray(), List.class);
        assertEquals(3, ko.size());
        assertEquals("아니오", ((Map<?, ?>) ko.get(1)).get("codeName"));
        List<?> en = om.readValue(mockMvc.perform(get("/test/codes").param("locale", "en_US")).andReturn().getResponse().getContentAsByteArray(), List.class);
        assertEquals("No", ((Map<?, ?>) en.get(1)).get("codeName"));
    }

    @Test
    public void reloadThroughJmx() throws Exception {
        // The reload multicaster is registered as an MBean under this name. Invoking it with a
        // source name returns a map from that name to its outcome.
        ObjectName name = new ObjectName("com.eldatec.framework.:type=reload,name=reloadMulticaster");
        Object result = ManagementFactory.getPlatformMBeanServer().invoke(name, "multicastReloadingEvent",
                new Object[] {"codeSource"}, new String[] {String.class.getName()});
        assertEquals(java.util.Collections.singletonMap("codeSource", "SUCCESS"), result);
        // The call on the bean with no argument also reports codeSource as SUCCESS.
        assertEquals("SUCCESS", wac.getBean(ReloadMulticaster.class).multicastReloadingEvent().get("codeSource"));
    }

    @Test
    public void forwardedRequestKeepsItsOriginalUriInErrorLog() throws Exception {
        MvcResult result = mockMvc.perform(get("/test/biz").param("orderId", "F-1")
                .requestAttr("javax.servlet.forward.request_uri", "/original/order")).andReturn();
        Map<String, Object> row = new JdbcTemplate(dataSource).queryForMap("SELECT * FROM NSF_ERROR_LOG WHERE GLOB_ID = ?",
                result.getRequest().getAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID));
        assertEquals("/original/order", row.get("REQUEST_URI"));
        assertNull(row.get("CONTROLLER"));
    }
}
