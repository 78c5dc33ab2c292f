/*
 * Runs the model request through the deprecated test base. The constructor registers the GUID
 * filter before any setup runs. init then names the controller method, and that base supplies the
 * request and expected files.
 */
package com.eldatec.framework.it;

import com.eldatec.framework.webmvc.filter.GuidGenerateServletFilter;

import org.junit.Test;

/** The deprecated test base: filters added before setup, request and expected files. */
@SuppressWarnings("deprecation")
public class LegacyControllerTestSupportTest extends com.eldatec.test.ControllerTestSupport {

    public LegacyControllerTestSupportTest() {
        addFilter(new GuidGenerateServletFilter(), "/*");
    }

    @Test
    public void model() throws Exception {
        init(TestController.class, "model", new Class<?>[] {String.class});
        resultCompare(handleResult(mockMvc.perform(createRequestBuilder())));
        assertEquals("Hello Choi", getReturnDataMap().get("greeting"));
    }
}
