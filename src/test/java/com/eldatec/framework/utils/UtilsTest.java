/*
 * Checks the framework's static utilities: host and instance information, default strategies,
 * runtime mode selection, the manifest version and the framed startup banner. One test loads
 * ApplicationInfoUtil again through a separate class loader, so it finds its web root from a
 * temporary WEB-INF/classes folder. The banner test strips colour codes and measures each printed
 * line in display columns.
 */
package com.eldatec.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldatec.framework.commons.IGuidGenerator;
import com.eldatec.framework.license.Banner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.util.ResourceUtils;

public class UtilsTest {

    @Test
    public void applicationInfoFromTheHostAndTheDefaultStrategies() {
        assertNotNull(ApplicationInfoUtil.getHostName());
        assertNotNull(ApplicationInfoUtil.getHostAddress());
        // "was-01" is the value from FixedInstanceIdFinder, the strategy the test configuration
        // selects.
        assertEquals("was-01", ApplicationInfoUtil.getInstanceId());
        // test classes do not lie under WEB-INF: the configured default
        assertEquals("/srv/web", ApplicationInfoUtil.getWebRootRealPath());
        assertEquals("fallback", DefaultStrategiesUtil.getValue("no.such.key", "fallback"));
        // one class that can't be loaded drops the whole list
        assertTrue(DefaultStrategiesUtil.getDefaultStrategies(IGuidGenerator.class).isEmpty());
    }

    @Test
    public void webRootUnderAFolderWithASpace() throws Exception {
        // The temporary folder name contains a space, so its class path URL holds an escaped space
        // that the utility has to decode back into a path.
        File webInfClasses = new File(Files.createTempDirectory("web root").toFile(), "WEB-INF/classes");
        assertTrue(webInfClasses.mkdirs());
        // the utility loaded afresh with WEB-INF/classes first on its class path
        URLClassLoader loader = new URLClassLoader(new URL[] {webInfClasses.toURI().toURL(),
                ApplicationInfoUtil.class.getProtectionDomain().getCodeSource().getLocation(),
                ResourceUtils.class.getProtectionDomain().getCodeSource().getLocation(),
                LogFactory.class.getProtectionDomain().getCodeSource().getLocation(),
                LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation()}, ClassLoader.getSystemClassLoader().getParent());
        // Because the parent is the system loader's parent, this loader defines
        // ApplicationInfoUtil anew and sees WEB-INF/classes first. That class is not the one the
        // test compiled against, so it is called by reflection.
        Object webRoot = loader.loadClass(ApplicationInfoUtil.class.getName()).getMethod("getWebRootRealPath").invoke(null);
        // The expected web root is the folder that holds WEB-INF.
        assertEquals(webInfClasses.getParentFile().getParent(), webRoot);
        loader.close();
    }

    @Test
    public void runtimeModeIsTheFirstActiveProfileThatIsAMode() {
        MockEnvironment env = new MockEnvironment();
        // "cloud" is not a mode, so the first profile that is one, "test", wins.
        env.setActiveProfiles("cloud", "test", "prod");
        assertEquals("test", RuntimeModeUtil.getCurrentRuntimeMode(env));
        // The order of the profiles decides, not the order of the modes array: prod comes before
        // dev in the list, so the answer is prod.
        assertEquals("prod", RuntimeModeUtil.getCurrentRuntimeMode(Arrays.asList("x", "prod", "dev"), new String[] {"dev", "prod"}));
        // No profile is a mode, so the result is the empty string.
        assertEquals("", RuntimeModeUtil.getCurrentRuntimeMode(Arrays.asList("x")));
    }

    @Test
    public void versionComesFromTheManifest() {
        // the test classes are not a jar, so there is no manifest version
        assertEquals(null, EldatecVersion.getVersion());
    }

    @Test
    public void bannerPadsEveryFramedLineToTheSameDisplayWidth() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 120 'w' characters, wider than the 108-column frame.
        String tooWide = new String(new char[120]).replace('\0', 'w');
        new Banner().printBanner(new PrintStream(out, true, "UTF-8"), "1.0", new String[] {"odd", tooWide}, "한글 문의", "");
        // Strips ANSI colour sequences first, so only visible characters are measured.
        for (String line : out.toString("UTF-8").replaceAll("\u001B\\[[0-9;]*m", "").split("\n")) {
            if (line.contains(tooWide)) {
                assertFalse(line.startsWith("=="));
                continue;
            }
            // Characters outside Latin-1, such as Hangul, take two columns, so they are counted a
            // second time. Each framed line must total 108 columns.
            int hangul = line.replaceAll("[\\x00-\\xFF]", "").length();
            assertEquals(line, 108, line.length() + hangul);
            // 108 columns less the two "==" on each side leave 104; "odd" takes 3, leaving 101
            // spaces, split 51 on the left and 50 on the right.
            if (line.contains("odd")) {
                // the odd space goes to the left
                assertEquals("==" + spaces(51) + "odd" + spaces(50) + "==", line);
            }
        }
    }

    private static String spaces(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }
}
