package com.eldatec.framework.commons.impl;

import com.eldatec.framework.commons.IGuidGenerator;

import java.util.UUID;

/**
 * A random UUID without dashes: 32 characters, which fits GLOB_ID varchar(35).
 */
public class DefaultGuidGenerator implements IGuidGenerator {

    @Override
    public String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
