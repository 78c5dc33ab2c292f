/*
 * Supplies Spring Security with the roles each request URL needs, built from URL-to-role rows read
 * by SQL. initDao runs once the JdbcTemplate is set, and it and reload both call
 * loadSecurityMetadataSource. That method builds a fresh ordered map of Ant-pattern matchers to
 * SecurityConfig lists, then swaps its contents into the live map. getAttributes and
 * getAllConfigAttributes read that live map, and every read and write holds the map's own lock.
 */
package com.eldatec.framework.security.web.access.intercept;

import com.eldatec.framework.reload.ReloadListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * ROLE 그룹과 URL 매핑
 * 
 *
 */
public class DefaultFilterInvocationSecurityMetadataSource extends JdbcDaoSupport
        implements FilterInvocationSecurityMetadataSource, InitializingBean, ReloadListener {

    //@formatter:off
    private static final String                                                  DEF_ROLES_BY_URL_QUERY = 
             "   SELECT Y.PAGE_URI as \"URL_PATH\""
            +"            , X.ROLE_ID  as \"ROLE_ID\""
            +"             , TO_NUMBER('2') as \"URL_INDEX\""
            +"     FROM NSF_ROLE_MENU_MAPPING X"
            +"           INNER JOIN NSF_MENU Y"
            +"                      ON X.MENU_ID = Y.MENU_ID"
            +"             WHERE Y.USE_FLAG ='Y'"
            +"                     AND Y.PAGE_URI IS NOT NULL"
            +"        UNION"
            +"                                      SELECT Y.URL_PATH"
            +"                            , X.ROLE_ID"
            +"                             , Y.URL_INDEX"
            +"                        FROM NSF_ROLE_URL_MAPPING X"
            +"            INNER JOIN NSF_URL Y"
            +"                       ON X.URL_ID = Y.URL_ID"
            +"            ORDER BY URL_INDEX, URL_PATH           "  ;
    private Logger                               logger                     = LoggerFactory.getLogger(getClass());

    //@formatter:on
    private Map<RequestMatcher, Collection<ConfigAttribute>> requestMap = null;

    /**
     * A replacement query must return URL_PATH and ROLE_ID columns and keep the rows of one URL
     * next to each other, since grouping compares each row only with the previous one.
     */
    private String                                           rolesByUrlQuery        = DEF_ROLES_BY_URL_QUERY;

    private String                                           beanName;

    /**
     * The map is created once and never reassigned, because it is also the lock object for every
     * read and reload.
     */
    public DefaultFilterInvocationSecurityMetadataSource() {
        requestMap = new LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>>();
    }

    protected String getRolesByUrlQuery() {
        return this.rolesByUrlQuery;
    }

    public void setRolesByUrlQuery(String rolesByUrlQuery) {
        this.rolesByUrlQuery = rolesByUrlQuery;
    }

    /* (non-Javadoc)
     * @see org.springframework.security.access.SecurityMetadataSource#getAllConfigAttributes()
     */
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // A set, so a role used by several URLs is returned once.
        Set<ConfigAttribute> allAttributes = new HashSet<ConfigAttribute>();

        // Read under the map's lock, so a reload never shows a half-filled map.
        synchronized (requestMap) {
            for (Map.Entry<RequestMatcher, Collection<ConfigAttribute>> entry : requestMap.entrySet()) {
                allAttributes.addAll(entry.getValue());
            }
        }

        return allAttributes;
    }

    /* (non-Javadoc)
     * @see org.springframework.security.access.SecurityMetadataSource#getAttributes(java.lang.Object)
     */
    public Collection<ConfigAttribute> getAttributes(Object object) {
        // Only FilterInvocation objects are expected here, matching what supports() accepts.
        HttpServletRequest request = ((FilterInvocation) object).getRequest();

        // The first matching pattern wins. Insertion order, which follows the query's ORDER BY
        // URL_INDEX, URL_PATH, decides precedence. Returns null when nothing matches. Read under
        // the map's lock, so a reload never shows a half-filled map.
        synchronized (requestMap) {
            for (Map.Entry<RequestMatcher, Collection<ConfigAttribute>> entry : requestMap.entrySet()) {
                if (entry.getKey()
                    .matches(request)) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    /* (non-Javadoc)
     * @see org.springframework.security.access.SecurityMetadataSource#supports(java.lang.Class)
     */
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }

    @Override
    protected void initDao() throws Exception {
        // The parent sets up the DAO first; DaoSupport calls initDao only after checking the
        // JdbcTemplate, so the query can run here.
        super.initDao();
        loadSecurityMetadataSource();
    }

    /**
     * DB 에서 URL 과 ROLE 매핑을 조회하여, 연속된 같은 URL 의 ROLE 들을 하나의 매처로 묶어 등록한다.
     */
    public void loadSecurityMetadataSource() {
        // Consecutive rows of one URL form a group. A URL that comes again later, such as one in
        // both the menu and the URL mapping, adds its roles to its first group.
        List<Map<String, Object>> securityMetadata = this.getJdbcTemplate()
            .queryForList(this.rolesByUrlQuery);

        // This local map shadows the field; the live map is reached through this.requestMap in the
        // swap below.
        LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>> requestMap = new LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>>();
        // An empty result still goes on to the swap, so the live map ends up empty and
        // getAttributes then returns null for every request.
        if (securityMetadata.isEmpty()) {
            if (logger.isWarnEnabled()) {
                logger.warn("Query returned no results for spring security metadata");
            }

        } else {

            // An empty beforeUrl means no group is open yet. Example: rows (/a,R1), (/a,R2),
            // (/b,R1) give /a -> [R1, R2] and /b -> [R1].
            String beforeUrl = "";
            AntPathRequestMatcher matcher = null;
            Collection<ConfigAttribute> attributes = null;

            for (Map<String, Object> map : securityMetadata) {
                // A null column becomes the text "null" through String.valueOf.
                String url = String.valueOf(map.get("URL_PATH"));

                // A pattern without a leading slash is only logged; it is still registered as a
                // matcher.
                if (!url.startsWith("/") && logger.isWarnEnabled()) {
                    logger.warn("wrong url pattern : {}", url);
                }

                String role = String.valueOf(map.get("ROLE_ID"));

                if (beforeUrl.equals(url)) {

                    SecurityConfig sc = new SecurityConfig(role);
                    attributes.add(sc);

                } else {
                    // Stores the finished group before opening a new one; skipped for the first
                    // row, when no group is open.
                    if (!"".equals(beforeUrl)) {
                        requestMap.put(matcher, attributes);
                    }

                    matcher = new AntPathRequestMatcher(url);
                    // AntPathRequestMatcher compares equal by pattern, so a URL seen before reuses
                    // its existing list. Example: rows /a, /b, /a put the third role into /a's
                    // list, and /a keeps its first place because re-putting a LinkedHashMap key
                    // keeps its order.
                    attributes = requestMap.containsKey(matcher) ? requestMap.get(matcher) : new ArrayList<ConfigAttribute>();
                    SecurityConfig sc = new SecurityConfig(role);
                    attributes.add(sc);

                }
                beforeUrl = url;
            }
            // Stores the last open group; this branch has at least one row, so matcher and
            // attributes are set.
            requestMap.put(matcher, attributes);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Load() URL & ROLE Mapping information\n" + requestMap);
        }

        // Clear and putAll run under the map's lock, so two reloads cannot interleave their
        // writes and no request reads between them.
        synchronized (this.requestMap) {
            // Cleared first, so patterns the query no longer returns are dropped.
            this.requestMap.clear();
            this.requestMap.putAll(requestMap);
        }

    }

    public void reload() {
        if (logger.isDebugEnabled()) {
            logger.debug("reload SecurityMetadataSource");
        }
        // Same path as startup: the query runs again and the live map's contents are replaced.
        loadSecurityMetadataSource();

    }

    public void setBeanName(String name) {
        this.beanName = name;
    }

    @Override
    public int getOrder() {
        // Values reported through the ReloadListener interface: order 0 here and no group below.
        return 0;
    }

    @Override
    public String getBeanName() {
        return beanName;
    }

    @Override
    public String getGroup() {
        return null;
    }

}
