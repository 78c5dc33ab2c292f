/*
 * Tests the log writers outside Spring by wiring them by hand. The access-log manager runs with
 * stub writers and extractors, and the exception tracer runs against a test database. The SQL
 * formatter is used both through a log4jdbc proxy and on its own. Each test builds its own
 * objects, and the tracer test binds and then resets the current request around its write, because
 * the tracer reads request details from it.
 */
package com.eldatec.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldatec.framework.event.EldatecEventContext;
import com.eldatec.framework.event.RequestCompletedEvent;
import com.eldatec.framework.log.accesslog.AccessLogManager;
import com.eldatec.framework.log.accesslog.IAccessLogDataExtractor;
import com.eldatec.framework.log.accesslog.IAccessLogWriter;
import com.eldatec.framework.log.errorlog.old.BcmExceptionDbLogTracer;
import com.eldatec.framework.log.errorlog.old.IExceptionCoded;
import com.eldatec.framework.log.sqllog.Log4JdbcCustomFormatter;
import com.eldatec.framework.log.sqllog.SQLFormatter;
import com.eldatec.framework.support.LogCapture;
import com.eldatec.framework.support.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.log4jdbc.Log4jdbcProxyDataSource;

import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LogWritersTest {

    /** A writer that records what it is handed, or fails. */
    static class RecordingWriter implements IAccessLogWriter<Object> {
        /**
         * Returned by both getters; null stands for a writer with no extractor of its own.
         */
        IAccessLogDataExtractor<Object> extractor;
        final List<Object> written = new ArrayList<Object>();
        /**
         * When true, writeLog throws, so the test can show that one writer's failure leaves the
         * others written.
         */
        boolean fail;

        public IAccessLogDataExtractor<Object> getAccessLogDataExtractor(RequestCompletedEvent event) {
            return extractor;
        }

        public IAccessLogDataExtractor<Object> getAccessLogDataExtractor() {
            return extractor;
        }

        public void setAccessLogDataExtractor(IAccessLogDataExtractor<Object> extractor) {
            this.extractor = extractor;
        }

        public void writeLog(RequestCompletedEvent event, Object logData) {
            if (fail) {
                throw new IllegalStateException("writer down");
            }
            written.add(logData);
        }

        public int getOrder() {
            return 0;
        }
    }

    /**
     * Returns a fixed value and counts its calls, showing whether a shared extract ran once per
     * event or once per writer.
     */
    static class CountingExtractor implements IAccessLogDataExtractor<Object> {
        final String data;
        int calls;

        CountingExtractor(String data) {
            this.data = data;
        }

        public Object extractLogData(RequestCompletedEvent event) {
            calls++;
            return data;
        }
    }

    @Test
    public void managerHandsEachWriterItsOwnOrTheSharedExtractAndSurvivesAFailingWriter() throws Exception {
        RecordingWriter own = new RecordingWriter();
        own.setAccessLogDataExtractor(new CountingExtractor("own"));
        RecordingWriter failing = new RecordingWriter();
        failing.fail = true;
        RecordingWriter shared1 = new RecordingWriter();
        RecordingWriter shared2 = new RecordingWriter();
        CountingExtractor shared = new CountingExtractor("shared");
        AccessLogManager manager = new AccessLogManager();
        // The order is own, failing, shared1, shared2, so the failing writer sits between writers
        // that must still be written.
        manager.setAccessLogWriters(Arrays.<IAccessLogWriter>asList(own, failing, shared1, shared2));
        manager.setAccessLogDataExtractor(shared);
        // Called by hand, as a container would, after the setters and before any event.
        manager.afterPropertiesSet();

        manager.onApplicationEvent(new RequestCompletedEvent(new EldatecEventContext(new MockHttpServletRequest("GET", "/x")), this));
        // own uses its own extractor, and both shared writers get the single result of the shared
        // extractor, which ran exactly once. The failing writer's exception neither reached this
        // call nor stopped the later writers.
        assertEquals(Arrays.asList("own"), own.written);
        assertEquals(Arrays.asList("shared"), shared1.written);
        assertEquals(Arrays.asList("shared"), shared2.written);
        assertEquals(1, shared.calls);
    }

    /** A coded exception whose message the tracer looks up again. */
    static class CodedException extends RuntimeException implements IExceptionCoded {
        CodedException(Throwable cause) {
            super("coded", cause);
        }

        /**
         * The id and parameters let the tracer build the level-2 text from the message source:
         * E9100 with stock gives "No stock."
         */
        public String getMessageId() {
            return "E9100";
        }

        public String[] getMessageParams() {
            return new String[] {"stock"};
        }
    }

    @Test
    public void tracerWritesAtMostFiveCausesOfTheChain() {
        DataSource dataSource = TestDatabase.create("tracer");
        StaticMessageSource messages = new StaticMessageSource();
        // Registered only for the Korean locale, the same locale passed to write.
        messages.addMessage("E9100", Locale.KOREA, "No {0}.");
        BcmExceptionDbLogTracer tracer = new BcmExceptionDbLogTracer();
        tracer.setDataSource(dataSource);
        tracer.setTransactionManager(new DataSourceTransactionManager(dataSource));
        tracer.setMessageSource(messages);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/orders");
        request.setParameter("__menuId__", "M001");
        request.setAttribute("__globId__", "g-1");
        // The tracer reads the bound request: the menu id parameter, the __globId__ attribute that
        // becomes GLOB_ID, and the missing user, which gives GUEST.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            Throwable chain = new IllegalStateException("level 7");
            // Builds the chain from the inside out, so it runs level 1, the coded exception, then
            // levels 3 to 7: seven throwables in all.
            for (int level = 6; level >= 3; level--) {
                chain = new IllegalStateException("level " + level, chain);
            }
            chain = new IllegalStateException("level 1", new CodedException(chain));
            // Slot 1 takes the given message and code, and slot 2 the coded exception's looked-up
            // text. Slots 3 to 5 take levels 3 to 5, so RSLT_MSG5 is level 5, and levels 6 and 7
            // fall beyond the five slots.
            tracer.write(chain, "E0000", "E0000", "System error.", null, Locale.KOREA);
        } finally {
            // Reset in finally so the bound request does not stay on this thread for later tests.
            RequestContextHolder.resetRequestAttributes();
        }
        Map<String, Object> row = new JdbcTemplate(dataSource).queryForMap("SELECT * FROM NSF_ERR_LOG WHERE GLOB_ID = 'g-1'");
        assertEquals("System error.", row.get("RSLT_MSG1"));
        assertEquals("E0000", row.get("RSLT_MSG_CD1"));
        assertEquals("No stock.", row.get("RSLT_MSG2"));
        assertEquals("level 5", row.get("RSLT_MSG5"));
        assertEquals("GUEST", row.get("USER_ID"));
    }

    @Test
    public void sqlIsPrettyPrintedInTheSqlOnlyLog() throws Exception {
        Log4JdbcCustomFormatter formatter = new Log4JdbcCustomFormatter();
        // Initialised by hand, as a container would, before the proxy uses it.
        formatter.afterPropertiesSet();
        // The proxy wraps a test database seeded from sql/test-data.sql and hands each statement
        // to the custom formatter.
        Log4jdbcProxyDataSource dataSource = new Log4jdbcProxyDataSource(TestDatabase.create("sqllog", "sql/test-data.sql"));
        dataSource.setLogFormatter(formatter);
        try (LogCapture sqlOnly = new LogCapture("jdbc.sqlonly")) {
            // The extra spaces and the bound parameter: the logged text has the ? replaced by the
            // quoted value, starts after a newline and puts each clause on its own line.
            new JdbcTemplate(dataSource).queryForList("select code_name from nsf_code   where locale_id = ? and use_flag = 'Y' order by display_index", "en_US");
            String line = sqlOnly.last();
            assertTrue(line, line.endsWith("\nselect code_name\nfrom nsf_code\nwhere locale_id = 'en_US'\nand use_flag = 'Y'\norder by display_index"));
        }
    }

    @Test
    public void formatterBreaksClausesAndWrapsLongLinesButKeepsLiterals() {
        SQLFormatter formatter = new SQLFormatter();
        // With a 30-character limit and CRLF, each clause starts a new line. The 32-character
        // WHERE line breaks before the literal and continues indented by four spaces, and the
        // spaces and keywords inside the quotes are left untouched.
        formatter.setLineLength(30);
        formatter.setNewline("\r\n");
        assertEquals("SELECT A.ID, B.NAME\r\nFROM A\r\nINNER JOIN B ON A.ID = B.ID\r\nWHERE B.NAME =\r\n    'x  and   FROM y'",
                formatter.prettyPrint("SELECT A.ID, B.NAME FROM A INNER JOIN B ON A.ID = B.ID WHERE B.NAME = 'x  and   FROM y'"));
        // The 34-character column list wraps after C4, leaving a first line of exactly 30
        // characters.
        assertEquals("INSERT INTO T (C1, C2, C3, C4,\r\n    C5)\r\nVALUES (1, 2, 3, 4, 5)",
                formatter.prettyPrint("INSERT INTO T (C1, C2, C3, C4, C5) VALUES (1, 2, 3, 4, 5)"));
        // With multi-line off, newlines and tabs collapse to single spaces and no clause breaks
        // are added.
        formatter.setMultiLine(false);
        assertEquals("SELECT 1 FROM DUAL WHERE 1 = 1", formatter.prettyPrint("SELECT 1\n  FROM DUAL\tWHERE 1 = 1"));
        // A null statement gives null back rather than an error.
        assertNull(formatter.prettyPrint(null));
    }
}
