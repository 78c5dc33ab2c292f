/*
 * STAND-IN for the maker's licence library (com.eldatec.license), which no registry serves.
 * Only the members that LicenseChecker calls. See README.md, "Stand-ins".
 */
package com.eldatec.license;

public class LicenseInfo {

    private String projectName;
    private String customerCorpName;

    public String getProjectName() {
        return projectName;
    }

    public String getCustomerCorpName() {
        return customerCorpName;
    }
}
