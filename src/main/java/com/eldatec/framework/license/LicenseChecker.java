/*
 * Verifies a license file for product code OPEN against the host each time this listener receives
 * a ContextRefreshedEvent, then prints the startup banner to standard output through Banner. On
 * success it shows the registered mark in bright yellow, with the customer's corporation and
 * project name as the footer. On three recognised failure codes it shows the unregistered mark in
 * bright red with a matching message and also logs the failure. The license path defaults to
 * /license.xml and can be replaced through the constructor.
 */
package com.eldatec.framework.license;

import com.eldatec.license.LicenseException;
import com.eldatec.license.LicenseInfo;
import com.eldatec.license.LicenseValidator;
import com.eldatec.license.ProductInfo;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Verifies the license file and prints either the registered or the unregistered banner to the
 * console when the context is refreshed.
 */
public class LicenseChecker implements ApplicationListener<ContextRefreshedEvent> {
    private static String PRODUCT_CODE = "OPEN";
    /**
     * Path passed to LicenseValidator.verifyLicense. This default applies unless the one-argument
     * constructor replaces it.
     */
    private String licenseFile = "/license.xml";
    private LicenseValidator validator = new LicenseValidator();
    private Banner banner = new Banner();
    private Logger logger = LoggerFactory.getLogger(LicenseChecker.class);

    private String[] bannerUnregistered = {
            " _    _  _   _  _____   ______  _____  _____   _____  _______  ______  _____   ______  _____   ",
            " | |  | || \\ | ||  __ \\ |  ____|/ ____||_   _| / ____||__   __||  ____||  __ \\ |  ____||  __ \\  ",
            " | |  | ||  \\| || |__) || |__  | |  __   | |  | (___     | |   | |__   | |__) || |__   | |  | | ",
            " | |  | || . ` ||  _  / |  __| | | |_ |  | |   \\___ \\    | |   |  __|  |  _  / |  __|  | |  | | ",
            " | |__| || |\\  || | \\ \\ | |____| |__| | _| |_  ____) |   | |   | |____ | | \\ \\ | |____ | |__| | ",
            "  \\____/ |_| \\_||_|  \\_\\|______|\\_____||_____||_____/    |_|   |______||_|  \\_\\|______||_____/  "};

    private String[] bannerRegistered = {"      _____   ______  _____  _____   _____  _______  ______  _____   ______  _____   _      ",
            "     |  __ \\ |  ____|/ ____||_   _| / ____||__   __||  ____||  __ \\ |  ____||  __ \\ | |     ",
            "     | |__) || |__  | |  __   | |  | (___     | |   | |__   | |__) || |__   | |  | || |     ",
            "     |  _  / |  __| | | |_ |  | |   \\___ \\    | |   |  __|  |  _  / |  __|  | |  | || |     ",
            "     | | \\ \\ | |____| |__| | _| |_  ____) |   | |   | |____ | | \\ \\ | |____ | |__| ||_|     ",
            "     |_|  \\_\\|______|\\_____||_____||_____/    |_|   |______||_|  \\_\\|______||_____/ (_)     "
    };

    public LicenseChecker() {
    }

    public LicenseChecker(String licenseFile) {
        this.licenseFile = licenseFile;
    }

    /**
     * Runs on every refresh event delivered, so each refresh prints the banner again.
     */
    public void onApplicationEvent(ContextRefreshedEvent event) {
        validateLicense(System.out);
    }

    public void validateLicense(PrintStream ps) {
        // Stays null unless verification succeeds, so failure banners show the license version as
        // null. The other fields are read only on the success path.
        String version = null;
        String productEdition = "";
        String productName = "";
        String projectName = "";
        String corpName = "";

        try {
            // Verification is called before any info getter. If it throws, none of the product or
            // license info is read and the registered banner is skipped.
            validator.verifyLicense(PRODUCT_CODE, "HOST", licenseFile);
            ProductInfo productInfo = validator.getProductInfo(PRODUCT_CODE);
            LicenseInfo licenseInfo = validator.getLicenseInfo();
            version = productInfo.getProductVersion();
            productEdition = productInfo.getProductEdition();
            productName = productInfo.getProductName();
            projectName = licenseInfo.getProjectName();
            corpName = licenseInfo.getCustomerCorpName();
            banner.printBanner(ps, version, bannerRegistered, corpName + " / " + projectName,
                    Banner.ANSI_BRIGHT_YELLOW);
        } catch (LicenseException e) {
            // Each recognised error code logs an error and prints the unregistered mark in bright
            // red with its own message. Any other code falls through with no log line and no
            // banner.
            if (e.getErrorCode() == -100) {
                logger.error("라이선스가 유효하지 않습니다.");
                banner.printBanner(ps, version, bannerUnregistered, "라이선스가 유효하지 않습니다.", Banner.ANSI_BRIGHT_RED);
            } else if (e.getErrorCode() == -301) {
                logger.error("호스트 명이 등록된 라이선스와 다릅니다.");
                banner.printBanner(ps, version, bannerUnregistered, "장비의 호스트 명이 등록된 라이선스와 다릅니다.",
                        Banner.ANSI_BRIGHT_RED);
            } else if (e.getErrorCode() == -500) {
                logger.error("라이선스가 존재하지 않습니다.");
                banner.printBanner(ps, version, bannerUnregistered, "라이선스가 존재하지 않습니다. Help Desk에 문의해주세요.",
                        Banner.ANSI_BRIGHT_RED);
            }
        }
    }
}
