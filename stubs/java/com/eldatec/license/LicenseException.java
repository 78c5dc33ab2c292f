/*
 * STAND-IN for the maker's licence library (com.eldatec.license), which no registry serves.
 * Only the members that LicenseChecker calls. See README.md, "Stand-ins".
 */
package com.eldatec.license;

public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public LicenseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
