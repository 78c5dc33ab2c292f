package com.eldatec.framework.utils;

import com.eldatec.framework.commons.IntanceIdFinder;

/** The tests' instance id strategy, named in their eldatec.properties. */
public class FixedInstanceIdFinder implements IntanceIdFinder {

    @Override
    public String getInstanceId() {
        return "was-01";
    }
}
