/*
 * Returns the manifest Implementation-Version of this class's package, or null when absent.
 */
package com.eldatec.framework.utils;

public class EldatecVersion {
	public static String getVersion() {
        Package pkg = EldatecVersion.class.getPackage();
        return (pkg != null ? pkg.getImplementationVersion() : null);
    }
}
