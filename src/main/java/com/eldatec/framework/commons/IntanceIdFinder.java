package com.eldatec.framework.commons;

/**
 * Finds the id of this application instance, as written to the logs.
 */
public interface IntanceIdFinder {
    String getInstanceId();
}
