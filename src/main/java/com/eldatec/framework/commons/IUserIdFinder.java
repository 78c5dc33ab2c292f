package com.eldatec.framework.commons;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the id of the user who sent a request.
 */
public interface IUserIdFinder {
    /** Never null. */
    String getUserId(HttpServletRequest request);
}
