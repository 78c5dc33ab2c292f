/*
 * Gives the framework's integration tests one handler per behaviour under /test. They cover a
 * plain model, a JSON body, a business exception, a nested exception, an exception answered by the
 * controller's own handler, a token-checked submit, statistics recording, a body-driven search and
 * a locale code list. Most handlers return a ModelAndView whose model reaches the client as JSON;
 * body and codes return their value directly.
 */
package com.eldatec.framework.it;

import com.eldatec.framework.exception.BizException;
import com.eldatec.framework.resourcebundle.code.CodeSourceAccessor;
import com.eldatec.framework.resourcebundle.code.CodeVO;
import com.eldatec.framework.webmvc.interceptors.DuplicatedSubmitChecker;
import com.eldatec.log.monitor.BizStatisticsUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/** The application's controller in the framework's own tests. */
@Controller
@RequestMapping("/test")
public class TestController {

    @RequestMapping(value = "/model", method = RequestMethod.GET)
    public ModelAndView model(@RequestParam("name") String name) {
        return new ModelAndView().addObject("greeting", "Hello " + name);
    }

    @ResponseBody
    @RequestMapping(value = "/body", method = RequestMethod.GET)
    public Map<String, Object> body() {
        return Collections.<String, Object>singletonMap("status", "done");
    }

    @RequestMapping(value = "/biz", method = RequestMethod.GET)
    public ModelAndView biz(@RequestParam("orderId") String orderId) {
        // The order id is the message argument, so E9001 reads with it filled in, as in "Order A-1
        // is not valid."
        throw new BizException("E9001", new Object[] {orderId});
    }

    @RequestMapping(value = "/cause", method = RequestMethod.GET)
    public ModelAndView cause() {
        // A two-level chain: the client gets only the generic error, while the error log stores
        // the inner message at level 2.
        throw new IllegalStateException("outer", new IllegalArgumentException("inner"));
    }

    @RequestMapping(value = "/mapped", method = RequestMethod.GET)
    public ModelAndView mapped() {
        // Answered by notHere below rather than by the generic error path.
        throw new UnsupportedOperationException("not here");
    }

    /** A registered resolver's view: the framework's handler adds its model to it. */
    @ExceptionHandler(UnsupportedOperationException.class)
    public ModelAndView notHere() {
        return new ModelAndView().addObject("handledBy", "controller");
    }

    /**
     * Each POST needs a one-time token, unless the check is skipped with cs=y.
     */
    @DuplicatedSubmitChecker
    @RequestMapping(value = "/submit", method = RequestMethod.POST)
    public ModelAndView submit() {
        return new ModelAndView().addObject("saved", true);
    }

    @RequestMapping(value = "/stats", method = RequestMethod.GET)
    public ModelAndView stats(HttpServletRequest request) {
        // Both values are stored against the current request under dotted keys. They reach the
        // logstash line as order_amount 3 and order_count 1, and accumulateCount adds one per
        // call.
        BizStatisticsUtil.putDataForNumeric(request, "order.amount", 3);
        BizStatisticsUtil.accumulateCount(request, "order.count");
        return new ModelAndView().addObject("recorded", true);
    }

    /**
     * With no value, this handler sits at /test itself, for POST.
     */
    @RequestMapping(method = RequestMethod.POST)
    public ModelAndView search(@RequestBody Map<String, Object> body, @RequestParam("q") String query,
            @RequestHeader("X-Client") String client) {
        return new ModelAndView().addObject("found", query + " from " + client);
    }

    @ResponseBody
    @RequestMapping(value = "/codes", method = RequestMethod.GET)
    public List<CodeVO> codes(@RequestParam("locale") String locale) {
        // Expects language_country, such as ko_KR; a value without an underscore throws
        // ArrayIndexOutOfBoundsException at the second split.
        return CodeSourceAccessor.getGroupCode("common", new Locale(locale.split("_")[0], locale.split("_")[1]));
    }
}
