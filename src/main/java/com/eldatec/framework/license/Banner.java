/*
 * Prints a framed startup banner to a PrintStream: a strap line, the framework header art, version
 * lines for the license, framework, JDK, Spring and Spring Security, a caller-supplied mark, a
 * footer message and a help-desk line, then the strap again. Every inner line goes through
 * addPadToLine, which centres it between two-character borders on a 108-column width and wraps the
 * text in an ANSI colour. The strap is built once in the constructor and reused for the opening
 * and closing lines.
 */
package com.eldatec.framework.license;

import com.eldatec.framework.utils.EldatecVersion;

import java.io.PrintStream;

import org.springframework.core.JdkVersion;
import org.springframework.core.SpringVersion;
import org.springframework.security.core.SpringSecurityCoreVersion;

public class Banner {

    /**
     * Target width in display columns for the strap and for every bordered line; addPadToLine
     * reserves 4 * strapCharWidth of these columns for the borders.
     */
    private int strapSize = 108;
    private String strapChar = "=";
    /**
     * Columns one strapChar takes on screen: 1, or 2 when the constructor finds that it is a wide
     * character, so the strap and borders keep the 108-column width.
     */
    private int strapCharWidth = 1;
    private String strap = "";

    private String[] bannerOpenFwkHeader = { "     ________  ________  _______   ________           ________ ___       __   ___  __             ",
            "    |\\   __  \\|\\   __  \\|\\  ___ \\ |\\   ___  \\        |\\  _____\\\\  \\     |\\  \\|\\  \\|\\  \\           ",
            "    \\ \\  \\|\\  \\ \\  \\|\\  \\ \\   __/|\\ \\  \\\\ \\  \\       \\ \\  \\__/\\ \\  \\    \\ \\  \\ \\  \\/  /|_         ",
            "     \\ \\  \\\\\\  \\ \\   ____\\ \\  \\_|/_\\ \\  \\\\ \\  \\       \\ \\   __\\\\ \\  \\  __\\ \\  \\ \\   ___  \\        ",
            "      \\ \\  \\\\\\  \\ \\  \\___|\\ \\  \\_|\\ \\ \\  \\\\ \\  \\       \\ \\  \\_| \\ \\  \\|\\__\\_\\  \\ \\  \\\\ \\  \\       ",
            "       \\ \\_______\\ \\__\\    \\ \\_______\\ \\__\\\\ \\__\\       \\ \\__\\   \\ \\____________\\ \\__\\\\ \\__\\      ",
            "        \\|_______|\\|__|     \\|_______|\\|__| \\|__|        \\|__|    \\|____________|\\|__| \\|__|      ", };

    private String helpDeskMessage = "문의 : Nexcore Help desk (http://helpdesk.example/support)";

    // ANSI Color codes
    public static final String ANSI_BRIGHT_RED = "\u001B[91m";
    public static final String ANSI_BRIGHT_YELLOW = "\u001B[93m";
    public static final String ANSI_DEFAULT = "\u001B[39m";
    public static final String ANSI_GREEN = "\u001B[32m";
    public static final String ANSI_RESET = "\u001B[0;39m";


    public Banner() {
        // lengthOfHangul gives 1 for a single wide character. With "=" it gives 0, the width stays
        // 1 and the loop builds 108 "=" characters; a wide strapChar would give a width of 2 and a
        // strap of 54 characters.
        if (lengthOfHangul(strapChar) == 1) {
            strapCharWidth++;
        }
        for (int i = 0; i < strapSize / strapCharWidth; i++) {
            strap += strapChar;
        }
    }


    public void printBanner(PrintStream ps, String fwkVersion, String[] bannerMark, String footerMessage,
                            String footerMessageANSIColorCode) {
        printBannerHeader(ps);
        printVersionData(ps, fwkVersion);
        for (String banner : bannerMark) {
            ps.println(addPadToLine(banner, footerMessageANSIColorCode));
        }
        // Resets the colour after the mark lines, so a colour left open by an over-width line does
        // not carry into the footer.
        ps.print(ANSI_RESET);
        printFooter(ps, footerMessage, footerMessageANSIColorCode);
    }

    /**
     * Counts characters outside Latin-1 and outside the ranges FF61–FFDC and FFE8–FFEE. Callers
     * treat each counted character as two columns wide, so the count is the extra width beyond
     * str.length().
     */
    private int lengthOfHangul(String str) {
        int count = 0;
        for (char c : str.toCharArray()) {
            if ((0x0000 <= c && c <= 0x00FF) || (0xFF61 <= c && c <= 0xFFDC) || (0xFFE8 <= c && c <= 0xFFEE)) {
                continue;
            }
            count++;
        }
        return count;
    }

    private String addPadToLine(String str, String ANSIColorCode) {

        StringBuilder retStr = new StringBuilder();

        int strLength = str.length();
        strLength += lengthOfHangul(str);

        // Only lines of up to 104 columns (108 minus the four border characters) get borders and
        // padding; longer lines are written bare after the colour code. Example: a 99-column line
        // leaves 5 free columns, so it gets two spaces on each side plus one extra on the left for
        // the odd remainder, giving 2+3+99+2+2 = 108.
        if (strLength <= strapSize - 4 * strapCharWidth) {
            retStr.append(strapChar);
            retStr.append(strapChar);
            for (int i = 0; i < (strapSize - strLength - 4 * strapCharWidth) / 2; i++) {
                retStr.append(" ");
            }
            if (((strapSize - strLength - 4 * strapCharWidth) % 2) == 1) {
                retStr.append(" ");
            }
        }

        retStr.append(ANSIColorCode);

        retStr.append(str);

        if (strLength <= strapSize - 4 * strapCharWidth) {
            // The reset comes right after the text, so the padding and the right border print in
            // the default colour.
            retStr.append(ANSI_RESET);
            for (int i = 0; i < (strapSize - strLength - 4 * strapCharWidth) / 2; i++) {
                retStr.append(" ");
            }
            retStr.append(strapChar);
            retStr.append(strapChar);
        }

        return retStr.toString();
    }


    private void printBannerHeader(PrintStream ps) {
        ps.println(strap);
        for (String bannerLine : bannerOpenFwkHeader) {
            ps.println(addPadToLine(bannerLine, ANSI_DEFAULT));
        }
    }

    private void printVersionData(PrintStream ps, String fwkVersion) {
        // fwkVersion is null when the license failed to verify, and then it prints as "null".
        String versionString = "License VERSION : " + fwkVersion + "  /  Open Framework VERSION : " + EldatecVersion.getVersion();
        ps.println(addPadToLine(versionString, ANSI_GREEN));
        ps.println(addPadToLine("JDK VERSION : " + JdkVersion.getJavaVersion(), ANSI_DEFAULT));
        String versionString2 = "SPRING CORE VERSION : " + SpringVersion.getVersion() + "   /   SPRING SECURITY VERSION : " + SpringSecurityCoreVersion.getVersion();
        ps.println(addPadToLine(versionString2, ANSI_DEFAULT));
    }


    /**
     * Writes the footer text in the caller's colour, then the fixed help-desk line, and closes
     * with the same strap that opened the banner.
     */
    private void printFooter(PrintStream ps, String footerMessage, String footerMessageANSIColorCode) {
        ps.println(addPadToLine(footerMessage, footerMessageANSIColorCode));
        ps.println(addPadToLine(helpDeskMessage, ANSI_DEFAULT));
        ps.println(strap);
    }

}
