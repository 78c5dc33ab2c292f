/*
 * Spring MVC endpoints that each exercise one framework feature from a live request: a body
 * returned as data, a model filled from the request's principal, and three thrown exceptions that
 * the configured exception handling turns into a result. Others cover a POST marked with
 * DuplicatedSubmitChecker, business statistics recorded against the request, common codes looked
 * up by locale, and the pages that login, login failure and logout end on. No method keeps state,
 * so the handlers share nothing but the request.
 */
package com.eldatec.example;

import com.eldatec.framework.exception.BizException;
import com.eldatec.framework.resourcebundle.code.CodeSourceAccessor;
import com.eldatec.framework.resourcebundle.code.CodeVO;
import com.eldatec.framework.webmvc.interceptors.DuplicatedSubmitChecker;
import com.eldatec.log.monitor.BizStatisticsUtil;

import java.security.Principal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * The example application's endpoints, one for each feature tried in the README.
 */
@Controller
public class ExampleController {

    @ResponseBody
    @RequestMapping(value = "/example/result", method = RequestMethod.GET)
    public Map<String, Object> result() {
        // The type witness makes the map a Map<String, Object>, which the return type needs. With
        // @ResponseBody the map is written to the response body by a message converter instead of
        // naming a view.
        return Collections.<String, Object>singletonMap("status", "done");
    }

    @RequestMapping(value = "/example/model", method = RequestMethod.GET)
    public ModelAndView model(Principal principal) {
        // No view name is set, so Spring MVC's default view name translation picks the view. The
        // Principal argument is the request's authenticated user.
        return new ModelAndView().addObject("user", principal.getName());
    }

    @RequestMapping(value = "/example/order/{orderId}", method = RequestMethod.GET)
    public ModelAndView order(@PathVariable("orderId") String orderId) {
        // Never returns. The BizException carries code E9001 and the path's order id as its single
        // message argument, for example {A-1} for /example/order/A-1.
        throw new BizException("E9001", new Object[] {orderId});
    }

    @RequestMapping(value = "/example/cause", method = RequestMethod.GET)
    public ModelAndView cause() {
        // The cause chain is two deep, an IllegalStateException over an IllegalArgumentException.
        throw new IllegalStateException("order service failed", new IllegalArgumentException("no stock"));
    }

    @RequestMapping(value = "/example/unsupported", method = RequestMethod.GET)
    public ModelAndView unsupported() {
        // An exception with no code of its own.
        throw new UnsupportedOperationException("not yet");
    }

    @DuplicatedSubmitChecker
    @RequestMapping(value = "/example/submit", method = RequestMethod.POST)
    public ModelAndView submit() {
        return new ModelAndView().addObject("saved", true);
    }

    @RequestMapping(value = "/example/stats", method = RequestMethod.GET)
    public ModelAndView stats(HttpServletRequest request) {
        BizStatisticsUtil.putDataForNumeric(request, "order.amount", 3);
        BizStatisticsUtil.accumulateCount(request, "order.count");
        return new ModelAndView().addObject("recorded", true);
    }

    @ResponseBody
    @RequestMapping(value = "/example/codes", method = RequestMethod.GET)
    public List<CodeVO> codes(@RequestParam("locale") String locale) {
        // parseLocaleString turns a value such as en_US into a Locale with language en and country
        // US before the common group is read.
        return CodeSourceAccessor.getGroupCode("common", StringUtils.parseLocaleString(locale));
    }

    @RequestMapping(value = "/admin/status", method = RequestMethod.GET)
    public ModelAndView adminStatus() {
        return new ModelAndView().addObject("admin", true);
    }

    @RequestMapping("/loginSuccess")
    public ModelAndView loginSuccess() {
        // forwarded by the login filter, before the request is wrapped with its principal
        String user = SecurityContextHolder.getContext().getAuthentication().getName();
        return new ModelAndView().addObject("login", "success").addObject("user", user);
    }

    @RequestMapping("/loginFailure")
    public ModelAndView loginFailure() {
        return new ModelAndView().addObject("login", "failure");
    }

    @RequestMapping("/logoutSuccess")
    public ModelAndView logoutSuccess() {
        return new ModelAndView().addObject("logout", "success");
    }
}
