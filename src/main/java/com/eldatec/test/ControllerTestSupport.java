package com.eldatec.test;

import com.eldatec.test.support.ControllerTestSupportCore;

import org.junit.runner.RunWith;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 *
 * @see com.eldatec.test.support.ControllerTestSupportCore
 * @see com.eldatec.test.support.ControllerTestSupport
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = {"classpath:/spring/eldatec-root.xml",
        "classpath:/spring/test-context-config.xml",
        "classpath:/spring/eldatec-main.xml"})
@ActiveProfiles("test")
@TransactionConfiguration(defaultRollback = true)
@Deprecated
public class ControllerTestSupport extends ControllerTestSupportCore {
}
