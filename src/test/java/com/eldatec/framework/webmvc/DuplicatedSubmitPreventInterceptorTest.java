/*
 * Sends POSTs that share one mock session through the duplicate-submit interceptor. Each request
 * has its GUID set as an attribute and, optionally, a synchronizer-token header. The test checks
 * that the session keeps only the newest GUIDs as valid tokens.
 */
package com.eldatec.framework.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.exception.BaseRuntimeException;
import com.eldatec.framework.it.TestController;
import com.eldatec.framework.webmvc.interceptors.DuplicatedSubmitPreventInterceptor;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.method.HandlerMethod;

public class DuplicatedSubmitPreventInterceptorTest {

    /**
     * A new session per test instance; all submits in one test share it, so tokens pile up in one
     * place.
     */
    private final MockHttpSession session = new MockHttpSession();

    private boolean submit(DuplicatedSubmitPreventInterceptor interceptor, String guid, String token) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/test/submit");
        request.setSession(session);
        request.setAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID, guid);
        if (token != null) {
            request.addHeader(EldatecConstants.HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN, token);
        }
        // A real HandlerMethod for TestController.submit, so the interceptor handles the call as a
        // controller method.
        return interceptor.preHandle(request, new MockHttpServletResponse(),
                new HandlerMethod(new TestController(), TestController.class.getMethod("submit")));
    }

    @Test
    public void sessionKeepsOnlyTheNewestTokens() throws Exception {
        DuplicatedSubmitPreventInterceptor interceptor = new DuplicatedSubmitPreventInterceptor();
        // The queue size is 2, and a missing token is ignored, so the first three submits pass and
        // store t1, t2 and t3. t1 is pushed out, leaving t2 and t3.
        interceptor.setMaxTokenQueueSize(2);
        interceptor.setIgnoreNotFoundSynchronizedToken(true);
        for (String guid : new String[] {"t1", "t2", "t3"}) {
            assertTrue(submit(interceptor, guid, null));
        }
        try {
            // t1 is no longer queued, so the interceptor is expected to reject it with code E1001.
            submit(interceptor, "t4", "t1");
            fail();
        } catch (BaseRuntimeException e) {
            assertEquals("E1001", e.getExceptionCode());
        }
        // t3 is still among the two newest tokens, so this submit passes.
        assertTrue(submit(interceptor, "t5", "t3"));
    }
}
