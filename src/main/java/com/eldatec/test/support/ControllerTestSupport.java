/*
 * Gives controller tests a MockMvc bound to the full web application context loaded from three
 * Spring XML files under the "test" profile, with test transactions rolled back by default.
 * Subclasses send requests through the inherited mockMvc field.
 */
package com.eldatec.test.support;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.setup.DefaultMockMvcBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * <pre>
 * 기능 설명 : Controller 단위 테스트
 * </pre>
 *
 * <pre>
 * [Controller 단위 테스트]
 * </pre>
 *
 */

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = {"classpath:/spring/eldatec-root.xml",
        "classpath:/spring/test-context-config.xml",
        "classpath:/spring/eldatec-main.xml"})
@ActiveProfiles("test")
@TransactionConfiguration(defaultRollback = true)
public class ControllerTestSupport extends ControllerTestSupportCore {

	// Injected by the Spring runner before any @Before method runs, so setup can rely on it being
	// set.
	@Autowired
	private WebApplicationContext context;

	// Runs before each test method, so every test gets a newly built mockMvc.
	@Override
	@Before
	public void setup() throws Exception {
		// Binding to the whole context lets requests reach the real configured controllers.
		DefaultMockMvcBuilder builder = MockMvcBuilders.webAppContextSetup(this.context);
		this.mockMvc = builder.build();
	}
}
