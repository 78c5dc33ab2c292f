/*
 * Builds a parent and a child Spring context full of reload listeners, then checks how the
 * multicaster fetched from the child reloads them. It covers reloading everything, one name, a
 * list of names and a group. Each Listener appends its bean name to the shared static list when
 * reloaded, or throws when its fail flag is set. The tests therefore check both the result map the
 * multicaster returns and the order of names in that list. The list is cleared before every test
 * because it is static and outlives each test instance.
 */
package com.eldatec.framework.reload;

import static org.junit.Assert.assertEquals;

import com.eldatec.framework.constants.EldatecConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

public class ReloadMulticasterTest {

    /**
     * Shared by every Listener bean in both contexts. Spring creates the beans, not the test, so
     * this list is the only way the test sees which listeners ran and in what order.
     */
    static final List<String> reloaded = new ArrayList<String>();

    /**
     * Spring fills group, order and fail from the bean definition's properties, and the bean name
     * arrives through setBeanName.
     */
    public static class Listener implements ReloadListener {
        private String name;
        private String group;
        private int order;
        private boolean fail;

        public void setBeanName(String name) {
            this.name = name;
        }

        public String getBeanName() {
            return name;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setFail(boolean fail) {
            this.fail = fail;
        }

        /**
         * A failing listener throws before it adds its name, so "broken" never reaches reloaded,
         * and the multicaster is expected to report it as FAIL and keep going.
         */
        public void reload() {
            if (fail) {
                throw new IllegalStateException("cannot reload " + name);
            }
            reloaded.add(name);
        }
    }

    private ReloadMulticaster multicaster;

    /**
     * A null group is passed through unchanged as the property value, which is how "broken" ends
     * up in no group.
     */
    private static void register(GenericApplicationContext context, String name, String group, int order, boolean fail) {
        context.registerBeanDefinition(name, BeanDefinitionBuilder.genericBeanDefinition(Listener.class)
                .addPropertyValue("group", group).addPropertyValue("order", order).addPropertyValue("fail", fail).getBeanDefinition());
    }

    @Before
    public void contexts() {
        reloaded.clear();
        // parentCodes exists only in the parent, so seeing it in the child's results shows that
        // parent listeners are included. The parent is refreshed before the child is built on it.
        GenericApplicationContext parent = new GenericApplicationContext();
        register(parent, "parentCodes", "codes", 1, false);
        parent.refresh();
        GenericApplicationContext context = new GenericApplicationContext(parent);
        register(context, "menus", "security", 3, false);
        register(context, "codes", "codes", 0, false);
        register(context, "broken", null, 2, true);
        context.registerBeanDefinition("multicaster", BeanDefinitionBuilder.genericBeanDefinition(ReloadMulticaster.class).getBeanDefinition());
        context.refresh();
        multicaster = context.getBean(ReloadMulticaster.class);
    }

    @Test
    public void allRegisteredBeansReloadInOrderAndAFailureIsReported() {
        // Expected order follows the order property across both contexts: codes 0, parentCodes 1,
        // broken 2, menus 3.
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("codes", "SUCCESS");
        expected.put("parentCodes", "SUCCESS");
        expected.put("broken", "FAIL");
        expected.put("menus", "SUCCESS");
        Map<String, String> result = multicaster.multicastReloadingEvent();
        assertEquals(expected, result);
        // Map.equals ignores order, so this comparison of key lists is what checks the reload
        // sequence.
        assertEquals(new ArrayList<String>(expected.keySet()), new ArrayList<String>(result.keySet()));
    }

    @Test
    public void reloadByNameNamesAndGroup() {
        assertEquals("SUCCESS", multicaster.multicastReloadingEvent("menus").get("menus"));
        assertEquals(Arrays.asList("menus"), reloaded);
        // A mix of known and unknown names: "codes" still reloads, and the map also carries the
        // overall result key set to the fail code because "nothing" matched no listener.
        Map<String, String> byNames = multicaster.multicastReloadingEvent(new ArrayList<String>(Arrays.asList("codes", "nothing")));
        assertEquals("SUCCESS", byNames.get("codes"));
        assertEquals(EldatecConstants.RELOAD_FAIL_CODE, byNames.get(EldatecConstants.RELOAD_RESULT_CODE));
        reloaded.clear();
        // Group "codes" matches a listener in each context, and they run by order, 0 then 1;
        // "broken" has a null group, so it is left out.
        multicaster.multicastGroupReloadingEvent("codes");
        assertEquals(Arrays.asList("codes", "parentCodes"), reloaded);
    }

    @Test
    public void unknownNameFailsUnderTheResultKey() {
        // When nothing matches, the map holds only the overall result key with the fail code.
        assertEquals(Collections.singletonMap(EldatecConstants.RELOAD_RESULT_CODE, EldatecConstants.RELOAD_FAIL_CODE),
                multicaster.multicastReloadingEvent("nothing"));
    }
}
