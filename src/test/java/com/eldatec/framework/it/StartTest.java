/*
 * Starts the context from the framework's configuration and runs three controller calls through
 * the test base. Each call is checked against expected data and against the rows the service and
 * error logs write. Each test calls init with the controller class, method name and parameter
 * types before createRequestBuilder, which builds the request from that method.
 */
package com.eldatec.framework.it;

import com.eldatec.test.support.ControllerTestSupport;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.ResultActions;

import java.util.Map;

import javax.sql.DataSource;

/** The framework's start: the three files in one context, one request and its logs. */
public class StartTest extends ControllerTestSupport {

    @Autowired
    private DataSource dataSource;

    @Test
    public void model() throws Exception {
        init(TestController.class, "model", new Class<?>[] {String.class});
        addHeader("__menuId__", "M001");
        ResultActions result = handleResult(mockMvc.perform(createRequestBuilder()));
        resultCompare(result);
        // The success code is sent as a response header, while the message is left as a request
        // attribute.
        assertEquals("S0000", result.andReturn().getResponse().getHeader("resultCode"));
        assertEquals("ok", result.andReturn().getRequest().getAttribute("resultMessage"));
        // Exactly one service-log row with the success code is expected for this single request,
        // found by its path.
        assertEquals(1, new JdbcTemplate(dataSource).queryForObject(
                "SELECT COUNT(*) FROM NSF_SERVICE_LOG WHERE TRN_CD = '/test/model' AND RSLT_MSG_CD = 'S0000'", Integer.class).intValue());
    }

    @Test
    public void search() throws Exception {
        // the path comes from the class, the parameter and header names from their annotations
        init(TestController.class, "search", new Class<?>[] {Map.class, String.class, String.class});
        // The JSON body supplies both the q parameter and the X-Client header value, matched by
        // the names on the method's annotations.
        setRequestContent("{\"q\": \"shoes\", \"X-Client\": \"web\"}");
        handleResult(mockMvc.perform(createRequestBuilder()));
        assertEquals("shoes from web", getReturnDataMap().get("found"));
    }

    @Test
    public void bizError() throws Exception {
        init(TestController.class, "biz", new Class<?>[] {String.class});
        addHeader("__menuId__", "M001");
        // The menu id also goes as a parameter. The expected JSON shows the order id A-1 filled
        // into the E9001 message.
        ResultActions result = mockMvc.perform(createRequestBuilder().param("__menuId__", "M001"));
        setExpectedContent("{\"resultCode\": \"E9001\", \"resultMessage\": \"Order A-1 is not valid.\"}");
        resultCompareByExpectedString(result);
        // The same failure is logged into two tables. NSF_ERR_LOG holds the code and the
        // controller path at level 1 and the full exception class at level 2. NSF_ERROR_LOG holds
        // the simple class name with the code.
        JdbcTemplate db = new JdbcTemplate(dataSource);
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM NSF_ERR_LOG WHERE TRN_CD = '/test/biz' AND RSLT_MSG_CD1 = 'E9001'"
                + " AND ERR_PRGM_NM1 LIKE '%TestController/biz'", Integer.class).intValue());
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM NSF_ERR_LOG WHERE TRN_CD = '/test/biz' AND RSLT_MSG2 = '"
                + "com.eldatec.framework.exception.BizException'", Integer.class).intValue());
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM NSF_ERROR_LOG WHERE REQUEST_URI = '/test/biz'"
                + " AND EXCEPTION_CLASS = 'BizException' AND RSLT_MSG_CD = 'E9001'", Integer.class).intValue());
    }
}
