/*
 * Tests the security pieces built by hand without a Spring context, using Spring's mock servlet
 * objects. It covers URL-to-role rules read from the database, a login filter that takes JSON or
 * form input, the success, failure and logout handlers in forward mode, and the session limit with
 * its session registry. Each test creates its own objects, so no state passes between tests.
 */
package com.eldatec.framework.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldatec.framework.security.core.session.ClustedConcurrentSessionControlAuthenticationStrategy;
import com.eldatec.framework.security.core.session.ClustedSessionRegistry;
import com.eldatec.framework.security.web.access.intercept.DefaultFilterInvocationSecurityMetadataSource;
import com.eldatec.framework.security.web.authentication.DefaultSavedRequestAwareAuthenticationSuccessHandler;
import com.eldatec.framework.security.web.authentication.DefaultSimpleUrlAuthenticationFailureHandler;
import com.eldatec.framework.security.web.authentication.JsonUsernamePasswordAuthenticationFilter;
import com.eldatec.framework.security.web.authentication.logout.DefaultSimpleUrlLogoutSuccessHandler;
import com.eldatec.framework.support.TestDatabase;

import java.util.Collection;
import java.util.Collections;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.WebAttributes;

public class SecurityTest {

    /**
     * The servlet path is set to the URI because FilterInvocation builds the request URL from the
     * servlet path and path info. Without it, the URL matched against the rules would have no
     * path.
     */
    private static Collection<ConfigAttribute> rolesOf(DefaultFilterInvocationSecurityMetadataSource source, String uri) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setServletPath(uri);
        return source.getAttributes(new FilterInvocation(request, new MockHttpServletResponse(), new MockFilterChain()));
    }

    @Test
    public void urlRulesComeFromTheDatabaseWithConsecutiveRowsOfAUrlGrouped() throws Exception {
        DataSource dataSource = TestDatabase.create("security", "sql/test-data.sql");
        DefaultFilterInvocationSecurityMetadataSource source = new DefaultFilterInvocationSecurityMetadataSource();
        source.setDataSource(dataSource);
        // Called by hand because there is no Spring context to call it; the rules are expected to
        // be loaded here, before any getAttributes.
        source.afterPropertiesSet();
        // The two rows for /admin/users come back as one list in row order. /public has no rows
        // and yields null. The three distinct roles are ADMIN, SUPER and USER.
        assertEquals("[ROLE_ADMIN, ROLE_SUPER]", rolesOf(source, "/admin/users").toString());
        assertEquals("[ROLE_USER]", rolesOf(source, "/test/model").toString());
        assertNull(rolesOf(source, "/public"));
        assertEquals(3, source.getAllConfigAttributes().size());

        // The deleted row still shows until reload re-reads the table, after which only ROLE_ADMIN
        // is left.
        new JdbcTemplate(dataSource).update("DELETE FROM NSF_ROLE_URL_MAPPING WHERE ROLE_ID = 'ROLE_SUPER'");
        source.reload();
        assertEquals("[ROLE_ADMIN]", rolesOf(source, "/admin/users").toString());
    }

    /**
     * One in-memory user, kim with password secret and ROLE_USER, behind a DAO provider wrapped in
     * a ProviderManager, so attemptAuthentication does a real credential check.
     */
    private static JsonUsernamePasswordAuthenticationFilter loginFilter() {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(new InMemoryUserDetailsManager(Collections.singletonList(
                new User("kim", "secret", AuthorityUtils.createAuthorityList("ROLE_USER")))));
        JsonUsernamePasswordAuthenticationFilter filter = new JsonUsernamePasswordAuthenticationFilter();
        filter.setAuthenticationManager(new ProviderManager(Collections.<AuthenticationProvider>singletonList(provider)));
        return filter;
    }

    /**
     * No content type is set, so the filter has to choose JSON or form handling from the request
     * URI alone.
     */
    private static MockHttpServletRequest login(String uri, String body) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
        request.setContent(body.getBytes());
        return request;
    }

    @Test
    public void jsonLoginReadsTheBodyAndFormLoginTheParameters() {
        JsonUsernamePasswordAuthenticationFilter filter = loginFilter();
        // The .json URI makes the filter read the credentials from the JSON body.
        Authentication json = filter.attemptAuthentication(login("/login.json", "{\"username\":\"kim\",\"password\":\"secret\"}"),
                new MockHttpServletResponse());
        assertEquals("kim", json.getName());
        // The URI has no .json, so the empty body is ignored and the username and password come
        // from the request parameters.
        MockHttpServletRequest form = login("/login", "");
        form.setParameter("username", "kim");
        form.setParameter("password", "secret");
        assertTrue(filter.attemptAuthentication(form, new MockHttpServletResponse()).isAuthenticated());
    }

    @Test
    public void jsonLoginWithABodyThatIsNotJsonFails() {
        try {
            // A form-encoded body sent to a .json URI is expected to fail as bad credentials
            // rather than through a parse exception.
            loginFilter().attemptAuthentication(login("/login.json", "username=kim&password=secret"), new MockHttpServletResponse());
            fail();
        } catch (AuthenticationException expected) {
            assertTrue(expected instanceof BadCredentialsException);
        }
    }

    @Test
    public void successFailureAndLogoutForwardWithTheRequestsExtension() throws Exception {
        DefaultSavedRequestAwareAuthenticationSuccessHandler success = new DefaultSavedRequestAwareAuthenticationSuccessHandler();
        success.setDefaultTargetUrl("/main");
        success.setUseForward(true);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Forward target "/main" picks up the ".json" extension of the request URI /login.json. A
        // null authentication is enough for the handler here.
        success.onAuthenticationSuccess(new MockHttpServletRequest("POST", "/login.json"), response, null);
        assertEquals("/main.json", response.getForwardedUrl());

        DefaultSimpleUrlAuthenticationFailureHandler failure = new DefaultSimpleUrlAuthenticationFailureHandler();
        failure.setDefaultFailureUrl("/loginFail");
        failure.setUseForward(true);
        MockHttpServletRequest failed = new MockHttpServletRequest("POST", "/login.json");
        response = new MockHttpServletResponse();
        failure.onAuthenticationFailure(failed, response, new BadCredentialsException("bad"));
        assertEquals("/loginFail.json", response.getForwardedUrl());
        // With forwarding on, the failure exception is expected to be stored on the request, where
        // the forwarded page can read it.
        assertNotNull(failed.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION));

        DefaultSimpleUrlLogoutSuccessHandler logout = new DefaultSimpleUrlLogoutSuccessHandler();
        logout.setDefaultTargetUrl("/bye");
        logout.setUseForward(true);
        response = new MockHttpServletResponse();
        logout.onLogoutSuccess(new MockHttpServletRequest("POST", "/logout"), response, null);
        // /logout has no extension, so the target URL is left unchanged.
        assertEquals("/bye", response.getForwardedUrl());
    }

    @Test
    public void sessionLimitExpiresTheLeastRecentlyUsedSession() throws Exception {
        ClustedSessionRegistry registry = new ClustedSessionRegistry();
        // System.nanoTime makes the principal unique, so the count asserted at the end covers only
        // the sessions registered here.
        Object principal = "lee-" + System.nanoTime();
        registry.registerNewSession("old", principal);
        // The sleeps space out the timestamps: "old" is registered first, then "idle", then "old"
        // is used again. That leaves "idle" with the oldest last request even though "old" was
        // created first.
        Thread.sleep(10);
        registry.registerNewSession("idle", principal);
        Thread.sleep(10);
        registry.refreshLastRequest("old");
        ClustedConcurrentSessionControlAuthenticationStrategy strategy = new ClustedConcurrentSessionControlAuthenticationStrategy(registry);
        // With two sessions already at a limit of 2, authenticating in session "new" must expire
        // one: the least recently used, "idle".
        strategy.setMaximumSessions(2);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(new MockHttpSession(new MockServletContext(), "new"));
        strategy.onAuthentication(new UsernamePasswordAuthenticationToken(principal, "x"), request, new MockHttpServletResponse());

        assertTrue(registry.getSessionInformation("idle").isExpired());
        assertFalse(registry.getSessionInformation("old").isExpired());
        // Expired sessions are excluded by the false flag, leaving only "old"; the strategy is
        // expected not to register "new" itself.
        assertEquals(1, registry.getAllSessions(principal, false).size());
    }
}
