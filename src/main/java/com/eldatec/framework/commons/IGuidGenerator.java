package com.eldatec.framework.commons;

/**
 * Generates the global id that marks one request in the logs.
 */
public interface IGuidGenerator {
    String generateUuid();
}
