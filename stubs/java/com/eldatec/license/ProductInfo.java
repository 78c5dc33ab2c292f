/*
 * STAND-IN for the maker's licence library (com.eldatec.license), which no registry serves.
 * Only the members that LicenseChecker calls. See README.md, "Stand-ins".
 */
package com.eldatec.license;

public class ProductInfo {

    private String productVersion;
    private String productEdition;
    private String productName;

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductEdition() {
        return productEdition;
    }

    public String getProductName() {
        return productName;
    }
}
