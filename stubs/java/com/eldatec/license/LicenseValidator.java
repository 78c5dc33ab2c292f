/*
 * STAND-IN for the maker's licence library (com.eldatec.license), which no registry serves.
 * It always refuses: no licence passes it. See README.md, "Stand-ins".
 */
package com.eldatec.license;

public class LicenseValidator {

    /** The maker's code for a licence file that is not found. */
    public static final int ERROR_NO_LICENSE = -500;

    /** The maker's code for a licence that is not valid. */
    public static final int ERROR_INVALID_LICENSE = -100;

    /**
     * Refuses every licence: -500 when the file is not on the class path, -100 otherwise.
     */
    public void verifyLicense(String productCode, String host, String licenseFile) throws LicenseException {
        if (LicenseValidator.class.getResource(licenseFile) == null) {
            throw new LicenseException(ERROR_NO_LICENSE, "License file not found: " + licenseFile);
        }
        throw new LicenseException(ERROR_INVALID_LICENSE, "License can not be verified by this stand-in: " + licenseFile);
    }

    /** Never reached after a refusal; there is no verified product. */
    public ProductInfo getProductInfo(String productCode) {
        throw new IllegalStateException("No verified license");
    }

    /** Never reached after a refusal; there is no verified licence. */
    public LicenseInfo getLicenseInfo() {
        throw new IllegalStateException("No verified license");
    }
}
