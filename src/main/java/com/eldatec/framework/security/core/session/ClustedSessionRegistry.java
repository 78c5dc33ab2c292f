/*
 * Spring Security session registry whose state lives in two Ehcache caches rather than in fields.
 * One cache maps a session id to its SessionInformation, the other maps a principal to the set of
 * its session ids. Registration and removal keep the two caches consistent, and a principal key
 * exists only while it has at least one session. A SessionDestroyedEvent removes the session the
 * same way.
 */
package com.eldatec.framework.security.core.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.springframework.context.ApplicationListener;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;

/**
 * A SessionRegistry kept in two Ehcache caches, so that a cache shared by several instances shares
 * the sessions: session id to SessionInformation, and principal to its session ids. Every lookup
 * reads the caches, so a SessionInformation written back to them, such as an expired one, is seen.
 */
public class ClustedSessionRegistry implements SessionRegistry, ApplicationListener<SessionDestroyedEvent> {

    private final Ehcache sessionIdsCache;
    private final Ehcache principalsCache;

    public ClustedSessionRegistry() {
        // CacheManager.create returns the process-wide singleton manager, creating it on first
        // use, so every registry built in the JVM sees the same caches.
        CacheManager cacheManager = CacheManager.create();
        this.sessionIdsCache = getOrAddCache(cacheManager, "eldatecSessionIds");
        this.principalsCache = getOrAddCache(cacheManager, "eldatecPrincipals");
    }

    private static Ehcache getOrAddCache(CacheManager cacheManager, String name) {
        // A cache of that name that already exists, for example one from the manager's
        // configuration, is used as it is.
        if (!cacheManager.cacheExists(name)) {
            // Eternal, so no entry expires by time, and sessions leave the caches only through
            // removeSessionInformation.
            cacheManager.addCacheIfAbsent(new Cache(name, 0, false, true, 0, 0));
        }
        return cacheManager.getEhcache(name);
    }

    /** The cache of session id to SessionInformation. */
    public Ehcache getSessionIdsCache() {
        return sessionIdsCache;
    }

    @Override
    public List<Object> getAllPrincipals() {
        return new ArrayList<Object>(principalsCache.getKeys());
    }

    @Override
    public List<SessionInformation> getAllSessions(Object principal, boolean includeExpiredSessions) {
        List<SessionInformation> list = new ArrayList<SessionInformation>();
        for (String sessionId : getSessionIds(principal)) {
            SessionInformation info = getSessionInformation(sessionId);
            if (info != null && (includeExpiredSessions || !info.isExpired())) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public SessionInformation getSessionInformation(String sessionId) {
        Element element = sessionIdsCache.get(sessionId);
        return element == null ? null : (SessionInformation) element.getObjectValue();
    }

    @Override
    public void refreshLastRequest(String sessionId) {
        SessionInformation info = getSessionInformation(sessionId);
        if (info != null) {
            info.refreshLastRequest();
            // Put back after the change so that a cache which hands out copies, not the stored
            // object, keeps the new last-request time.
            sessionIdsCache.put(new Element(sessionId, info));
        }
    }

    @Override
    public synchronized void registerNewSession(String sessionId, Object principal) {
        // Registering an id that is already known first detaches it from its old principal, so one
        // id never sits in two sets.
        if (getSessionInformation(sessionId) != null) {
            removeSessionInformation(sessionId);
        }
        sessionIdsCache.put(new Element(sessionId, new SessionInformation(principal, sessionId, new Date())));
        // The cached set is copied, changed and written back as a new Element rather than changed
        // in place. For example, a principal holding {a} that registers b ends with {a, b}.
        Set<String> sessionIds = new HashSet<String>(getSessionIds(principal));
        sessionIds.add(sessionId);
        principalsCache.put(new Element(principal, sessionIds));
    }

    @Override
    public synchronized void removeSessionInformation(String sessionId) {
        SessionInformation info = getSessionInformation(sessionId);
        if (info == null) {
            return;
        }
        sessionIdsCache.remove(sessionId);
        Set<String> sessionIds = new HashSet<String>(getSessionIds(info.getPrincipal()));
        sessionIds.remove(sessionId);
        // Dropping the key when the last id goes keeps getAllPrincipals free of principals with no
        // session, so removing b from {b} removes the principal.
        if (sessionIds.isEmpty()) {
            principalsCache.remove(info.getPrincipal());
        } else {
            principalsCache.put(new Element(info.getPrincipal(), sessionIds));
        }
    }

    @Override
    public void onApplicationEvent(SessionDestroyedEvent event) {
        removeSessionInformation(event.getId());
    }

    @SuppressWarnings("unchecked")
    private Set<String> getSessionIds(Object principal) {
        Element element = principalsCache.get(principal);
        return element == null ? Collections.<String>emptySet() : (Set<String>) element.getObjectValue();
    }
}
