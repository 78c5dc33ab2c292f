/*
 * When a user goes over the allowed number of concurrent sessions, expires the session whose last
 * request is oldest. It then writes that expired SessionInformation into the
 * ClustedSessionRegistry's session-id cache, keyed by session id. The registry given to the
 * constructor is both passed to the parent and kept here for that cache write. No exception is
 * thrown here: one old session is ended and the new login goes ahead.
 */
package com.eldatec.framework.security.core.session;

import java.util.List;

import net.sf.ehcache.Element;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.authentication.session.ConcurrentSessionControlAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

public class ClustedConcurrentSessionControlAuthenticationStrategy extends ConcurrentSessionControlAuthenticationStrategy {

    /**
     * Kept as the concrete type because getSessionIdsCache is not on the SessionRegistry interface
     * that the parent holds.
     */
    private ClustedSessionRegistry                    sessionRegistry;

    public ClustedConcurrentSessionControlAuthenticationStrategy(ClustedSessionRegistry sessionRegistry) {
        super(sessionRegistry);
        this.sessionRegistry = sessionRegistry;
    }

    @Override
    protected void allowableSessionsExceeded(List<SessionInformation> sessions, int allowableSessions,
            SessionRegistry registry) throws SessionAuthenticationException {

        // 마지막 요청 시각이 가장 오래된 세션을 찾아 만료시키고, 세션 캐시에 반영한다.
        SessionInformation leastRecentlyUsed = null;
        for (SessionInformation session : sessions) {
            // Strict before() means that on equal last-request times the earlier entry in the list
            // is kept.
            if ((leastRecentlyUsed == null) || session.getLastRequest().before(leastRecentlyUsed.getLastRequest())) {
                leastRecentlyUsed = session;
            }
        }
        leastRecentlyUsed.expireNow();
        Element ee = new Element(leastRecentlyUsed.getSessionId(), leastRecentlyUsed);
        sessionRegistry.getSessionIdsCache().put(ee);

    }

}
