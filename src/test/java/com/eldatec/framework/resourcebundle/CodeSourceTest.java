/*
 * Runs the database-backed code source against its own H2 database per test, loaded with the test
 * data script. It checks lookup by locale, fallback, delegation to a parent source and caching.
 * The default locale is set to English before each test and restored afterwards, because a locale
 * with no codes falls back to it. Most lookups run under two cache settings to show that both give
 * the same answers.
 */
package com.eldatec.framework.resourcebundle;

import static org.junit.Assert.assertEquals;

import com.eldatec.framework.resourcebundle.code.CodeVO;
import com.eldatec.framework.resourcebundle.code.DBReloadableResourceBundleCodeSource;
import com.eldatec.framework.support.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class CodeSourceTest {

    /**
     * Appended to each database name so every test, and the extra child database, gets a database
     * of its own. Named H2 memory databases stay alive, so a reused name would bring back rows
     * from earlier tests, such as the row inserted below.
     */
    private static int databases;

    /**
     * Read when the instance is created, before englishSystemLocale changes it, so restoreLocale
     * puts back the JVM's own default.
     */
    private final Locale systemLocale = Locale.getDefault();
    private DataSource dataSource;

    @Before
    public void englishSystemLocale() {
        Locale.setDefault(Locale.ENGLISH);
        dataSource = TestDatabase.create("codes" + (databases++), "sql/test-data.sql");
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    private DBReloadableResourceBundleCodeSource source(DataSource dataSource, int cacheSeconds) {
        DBReloadableResourceBundleCodeSource source = new DBReloadableResourceBundleCodeSource();
        source.setDataSource(dataSource);
        source.setCacheSeconds(cacheSeconds);
        return source;
    }

    /**
     * Keeps the source's order, so the assertions also check the display order.
     */
    private static List<String> names(List<CodeVO> codes) {
        List<String> names = new ArrayList<String>();
        for (CodeVO code : codes) {
            names.add(code.getCodeName());
        }
        return names;
    }

    @Test
    public void groupComesBackOnceForTheRequestedLocaleInBothCacheModes() {
        // -1 keeps codes until reload; 60 uses a timed expiry that does not run out during the
        // test.
        for (int cacheSeconds : new int[] {-1, 60}) {
            DBReloadableResourceBundleCodeSource source = source(dataSource, cacheSeconds);
            assertEquals(Arrays.asList("예", "아니오", "모름"), names(source.getGroupCode("SYS", "common", Locale.KOREA)));
            assertEquals(Arrays.asList("Yes", "No", "Unknown"), names(source.getCommonGroupCode("common", Locale.US)));
            assertEquals("아니오", source.getCommonCode("N", Locale.KOREA).getCodeName());
        }
    }

    @Test
    public void localeWithoutCodesFallsBackToTheSystemLocale() {
        for (int cacheSeconds : new int[] {-1, 60}) {
            DBReloadableResourceBundleCodeSource source = source(dataSource, cacheSeconds);
            // No French codes are expected for this group, so the source falls back to the English
            // system locale and finds "Red".
            assertEquals(Arrays.asList("Red"), names(source.getGroupCode("SHOP", "color", Locale.FRANCE)));
            assertEquals("Red", source.getCategoryCode("SHOP", "color", "R", Locale.FRANCE).getCodeName());
        }
    }

    @Test
    public void groupNotHereIsAskedOfTheParent() {
        // The child database holds only the schema and no test data, so every answer here has to
        // come from the parent.
        DBReloadableResourceBundleCodeSource child = source(TestDatabase.create("codes" + (databases++)), -1);
        child.setParentCodeSource(source(dataSource, -1));
        assertEquals(Arrays.asList("예", "아니오", "모름"), names(child.getGroupCode("SYS", "common", Locale.KOREA)));
        // asked again, the child's cached empty lookup still sends it to the parent
        assertEquals(Arrays.asList("예", "아니오", "모름"), names(child.getGroupCode("SYS", "common", Locale.KOREA)));
        assertEquals("Yes", child.getCommonGroupCode("common", "Y", Locale.US).getCodeName());
    }

    @Test
    public void codesAreCachedUntilReloadOrExpiry() throws Exception {
        DBReloadableResourceBundleCodeSource forever = source(dataSource, -1);
        DBReloadableResourceBundleCodeSource always = source(dataSource, 0);
        // Both sources read and cache the same three rows first.
        assertEquals(3, forever.getCommonGroupCode("common", Locale.KOREA).size());
        assertEquals(3, always.getCommonGroupCode("common", Locale.KOREA).size());
        new JdbcTemplate(dataSource).update("INSERT INTO NSF_CODE (CATEGORY, GROUP_ID, CODE_ID, LOCALE_ID, CODE_NAME, DISPLAY_INDEX)"
                + " VALUES ('SYS', 'common', 'X', 'ko_KR', '기타', 4)");
        // The inserted row is not seen by the cache-forever source. The cacheSeconds-0 source
        // re-reads and counts 4. After reload, the first source sees 4 as well.
        assertEquals(3, forever.getCommonGroupCode("common", Locale.KOREA).size());
        assertEquals(4, always.getCommonGroupCode("common", Locale.KOREA).size());
        forever.reload();
        assertEquals(4, forever.getCommonGroupCode("common", Locale.KOREA).size());
    }
}
