/*
 * Unit tests for the exception handling chain. Code resolvers pick a code, a message source turns
 * code and arguments into text, translators shape the result for the requested response type, and
 * MVC resolvers put it into a ModelAndView. Messages exist only for the JVM default locale, so
 * tests that expect text first set LocaleContextHolder to that locale. Helpers build a
 * DefaultExceptionHandler with a ModelAndView translator, fixed-code resolvers, and a
 * SimpleMvcExceptionResolver whose property resolver maps IllegalStateException to E7000.
 */
package com.eldatec.framework.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.exception.hanlder.ExceptionCodeResolver;
import com.eldatec.framework.exception.hanlder.ExceptionResolver;
import com.eldatec.framework.exception.hanlder.impl.BaseExceptionResolver;
import com.eldatec.framework.exception.hanlder.impl.DefaultExceptionCodeResolver;
import com.eldatec.framework.exception.hanlder.impl.DefaultExceptionHandler;
import com.eldatec.framework.exception.hanlder.impl.DefaultExceptionHandlerV2;
import com.eldatec.framework.exception.hanlder.impl.DefaultExceptionLogTracer;
import com.eldatec.framework.exception.hanlder.impl.DefaultExceptionMessageResolver;
import com.eldatec.framework.exception.hanlder.impl.PropertyExceptionCodeResolver;
import com.eldatec.framework.exception.hanlder.impl.PropertyExceptionResolver;
import com.eldatec.framework.exception.hanlder.web.BcmResponseConvertInterceptor;
import com.eldatec.framework.exception.hanlder.web.DefaultMvcExceptionResolver;
import com.eldatec.framework.exception.hanlder.web.ModelAndViewExceptionTranslator;
import com.eldatec.framework.exception.hanlder.web.ModelAndViewResponseResolver;
import com.eldatec.framework.exception.hanlder.web.SimpleMvcExceptionResolver;

import java.nio.channels.IllegalBlockingModeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

public class ExceptionHandlingTest {

    /**
     * Two messages, registered under the default locale only. {0} is filled from the exception's
     * message arguments when the message is formatted.
     */
    private static StaticMessageSource messages() {
        StaticMessageSource messages = new StaticMessageSource();
        messages.addMessage("E9001", Locale.getDefault(), "Order {0} is not valid.");
        messages.addMessage("E7000", Locale.getDefault(), "Illegal state.");
        return messages;
    }

    /**
     * Resolvers are asked in the given order. ModelAndViewExceptionTranslator is the only
     * translator, so a String response type gets no result.
     */
    private static DefaultExceptionHandler handler(ExceptionCodeResolver... resolvers) {
        DefaultExceptionHandler handler = new DefaultExceptionHandler();
        handler.setExceptionCodeResolvers(Arrays.asList(resolvers));
        handler.setExceptionTranslators(Collections.singletonList(new ModelAndViewExceptionTranslator()));
        return handler;
    }

    /**
     * Returns the same code for every throwable, so fixed(null) acts as a resolver that finds
     * nothing.
     */
    private static ExceptionCodeResolver fixed(final String code) {
        return new ExceptionCodeResolver() {
            @Override
            public String resolveException(Throwable w) {
                return code;
            }
        };
    }

    @Test
    public void exceptionBecomesCodeMessageAndModel() {
        // Sets the lookup locale to the one the messages were registered under.
        LocaleContextHolder.setLocale(Locale.getDefault());
        DefaultExceptionHandler handler = handler(new DefaultExceptionCodeResolver());
        handler.setMessageSource(messages());
        // E9001 with the argument A-1 formats to Order A-1 is not valid.
        ModelAndView mv = handler.handle(new BizException("E9001", new Object[] {"A-1"}), ModelAndView.class);
        assertEquals("E9001", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_CODE));
        assertEquals("Order A-1 is not valid.", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
        // The code is also stored under resultMessage plus Code, which gives the key
        // resultMessageCode.
        assertEquals("E9001", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE + "Code"));
    }

    @Test
    public void handlerFallsBackToDefaultCodeAndMessage() {
        // no message source: the default message
        ModelAndView mv = handler(new DefaultExceptionCodeResolver()).handle(new IllegalStateException(), ModelAndView.class);
        // DefaultExceptionCodeResolver gives E0000 for an exception without a code of its own.
        assertEquals("E0000", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_CODE));
        assertEquals("SystemError", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
        // a code with no message: the default message
        DefaultExceptionHandler handler = handler(fixed("E5555"));
        handler.setMessageSource(messages());
        // E5555 has no entry in the message source, so the default text is used here too.
        assertEquals("SystemError", handler.handle(new IllegalStateException(), ModelAndView.class).getModel()
                .get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
    }

    @Test
    public void firstResolverWithACodeWins() {
        // null means no code, so the second resolver answers and the third is never the result.
        assertEquals("A", handler(fixed(null), fixed("A"), fixed("B")).getExceptionCode(new IllegalStateException()));
    }

    @Test
    public void translatorIsChosenByResponseType() {
        DefaultExceptionHandler handler = handler(new DefaultExceptionCodeResolver());
        // No translator handles String, so the result is null.
        assertNull(handler.handle(new BizException("E1"), String.class));
        // a BizException's own view is kept and filled
        ModelAndView own = new ModelAndView("order/form");
        // setModelAndView returns the exception itself, and the handler fills and returns that
        // same view instead of a new one.
        assertSame(own, handler.handle(new BizException("E1").setModelAndView(own), ModelAndView.class));
        assertEquals("E1", own.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_CODE));
    }

    @Test
    public void handlerV2SortsAMixedListOfStrategies() throws Exception {
        DefaultExceptionHandlerV2 handler = new DefaultExceptionHandlerV2();
        // The code resolver, message resolver, translator and tracer arrive as one untyped list.
        // afterPropertiesSet sorts each into its role by type, so it has to run before handle.
        handler.setStrategies(new ArrayList<Object>(Arrays.asList(new DefaultExceptionCodeResolver(),
                new DefaultExceptionMessageResolver(), new ModelAndViewExceptionTranslator(), new DefaultExceptionLogTracer())));
        handler.setMessageSource(messages());
        handler.afterPropertiesSet();
        LocaleContextHolder.setLocale(Locale.getDefault());
        ModelAndView mv = handler.handle(new BizException("E9001", new Object[] {"B-2"}), ModelAndView.class);
        // The sorted strategies give the same formatted text as the plain handler, here Order B-2
        // is not valid.
        assertEquals("Order B-2 is not valid.", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
    }

    @Test(expected = IllegalArgumentException.class)
    public void handlerV2RefusesAStrategyOfNoKnownType() throws Exception {
        DefaultExceptionHandlerV2 handler = new DefaultExceptionHandlerV2();
        // A String fits no strategy role, so afterPropertiesSet throws IllegalArgumentException.
        handler.setStrategies(new ArrayList<Object>(Arrays.asList(new DefaultExceptionCodeResolver(), "not a strategy")));
        handler.afterPropertiesSet();
    }

    @Test
    public void propertyCodeResolverMatchesExactClassNamesOnly() {
        Properties codes = new Properties();
        codes.setProperty(IllegalStateException.class.getName(), "E7000");
        // An empty value counts as no code.
        codes.setProperty(IllegalArgumentException.class.getName(), "");
        PropertyExceptionCodeResolver resolver = new PropertyExceptionCodeResolver();
        resolver.setProperties(codes);
        resolver.init();
        // An exact class name entry gives its code.
        assertEquals("E7000", resolver.resolveException(new IllegalStateException()));
        // IllegalBlockingModeException extends IllegalStateException, yet it gets no code, because
        // a subclass does not inherit its parent's entry.
        assertNull(resolver.resolveException(new IllegalBlockingModeException()));
        assertNull(resolver.resolveException(new IllegalArgumentException()));
    }

    @Test
    public void propertyCodeResolverWithoutItsFileFailsWithE0001() {
        PropertyExceptionCodeResolver resolver = new PropertyExceptionCodeResolver();
        resolver.setLocation("classpath:properties/missing.properties");
        try {
            resolver.init();
            fail();
        } catch (BaseRuntimeException e) {
            // A missing properties file makes init fail with a BaseRuntimeException whose code is
            // E0001.
            assertEquals("E0001", e.getExceptionCode());
        }
    }

    private static SimpleMvcExceptionResolver simpleResolver() {
        PropertyExceptionResolver byProperty = new PropertyExceptionResolver();
        Properties codes = new Properties();
        codes.setProperty(IllegalStateException.class.getName(), "E7000");
        byProperty.setProperties(codes);
        byProperty.init();
        SimpleMvcExceptionResolver resolver = new SimpleMvcExceptionResolver();
        // BaseExceptionResolver comes first and handles the coded exceptions, and the property
        // resolver supplies E7000 for IllegalStateException.
        resolver.setExceptionResolvers(Arrays.<ExceptionResolver>asList(new BaseExceptionResolver(), byProperty));
        return resolver;
    }

    private static Map<String, Object> resolve(SimpleMvcExceptionResolver resolver, Exception e) {
        // Passes null as the handler.
        return resolver.resolveException(new MockHttpServletRequest(), new MockHttpServletResponse(), null, e).getModel();
    }

    @Test
    public void simpleMvcResolverBuildsTheErrorView() {
        LocaleContextHolder.setLocale(Locale.getDefault());
        SimpleMvcExceptionResolver resolver = simpleResolver();
        resolver.setMessageSourceAccessor(new MessageSourceAccessor(messages()));
        ModelAndView mv = resolver.resolveException(new MockHttpServletRequest(), new MockHttpServletResponse(), null,
                new BizException("E9001", new Object[] {"C-3"}));
        // The simple resolver answers with the common/error/error view.
        assertEquals("common/error/error", mv.getViewName());
        assertEquals("Order C-3 is not valid.", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
        // IllegalStateException carries no code, so the property entry E7000 supplies both the
        // code and, through it, the message.
        assertEquals("Illegal state.", resolve(resolver, new IllegalStateException()).get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
    }

    @Test
    public void simpleMvcResolverFallsBackToTheDefaultMessage() {
        SimpleMvcExceptionResolver resolver = simpleResolver();
        // no message source
        assertEquals("SystemError", resolve(resolver, new IllegalStateException()).get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
        // a code with no message
        resolver.setMessageSourceAccessor(new MessageSourceAccessor(messages()));
        Map<String, Object> model = resolve(resolver, new BizException("E4040"));
        assertEquals("E4040", model.get(EldatecConstants.HTTP_HEADER_RESULT_CODE));
        // The code E4040 is kept even though no message exists for it.
        assertEquals("SystemError", model.get(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE));
    }

    @Test
    public void mvcResolverDelegatesToTheExceptionHandler() {
        DefaultMvcExceptionResolver resolver = new DefaultMvcExceptionResolver();
        resolver.setExceptionHandler(handler(new DefaultExceptionCodeResolver()));
        MockHttpServletRequest request = new MockHttpServletRequest();
        BizException e = new BizException("E42");
        ModelAndView mv = resolver.resolveException(request, new MockHttpServletResponse(), null, e);
        assertEquals("default-mvc-error", mv.getViewName());
        assertEquals("E42", mv.getModel().get(EldatecConstants.HTTP_HEADER_RESULT_CODE));
        // Besides returning the default-mvc-error view, the resolver stores the exception as the
        // request attribute exception.
        assertSame(e, request.getAttribute("exception"));
    }

    @Test
    public void oldBcmUiKeys() throws Exception {
        ModelAndViewExceptionTranslator translator = new ModelAndViewExceptionTranslator();
        translator.setSupportOldVersion(true);
        // With supportOldVersion the model also gets the keys the old BCM UI reads, such as
        // __errCd__ and __rsltMsg__.
        Map<String, Object> model = ((ModelAndView) translator.resolveResponse(new BizException("E1"), "E1", "E1", "m")).getModel();
        assertEquals("E1", model.get(EldatecConstants.OLD_KEY_ERROR_CODE));
        assertEquals("m", model.get("__rsltMsg__"));

        SimpleMvcExceptionResolver simple = simpleResolver();
        simple.setSupportOldVersion(true);
        assertEquals("E2", resolve(simple, new BizException("E2")).get("__rsltMsgCd__"));

        ModelAndView mv = (ModelAndView) new ModelAndViewResponseResolver().resolveResponse(new BizException("E3"), "E3", "E3", "n");
        // The interceptor fills in the old keys on a ModelAndView built without them. The code and
        // message are copied to __errCd__ and __errMsg__, and __rsltStatus__ is set to fail.
        new BcmResponseConvertInterceptor().postHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null, mv);
        assertEquals("E3", mv.getModel().get(EldatecConstants.OLD_KEY_ERROR_CODE));
        assertEquals("n", mv.getModel().get(EldatecConstants.OLD_KEY_ERROR_MESSAGE));
        assertEquals("fail", mv.getModel().get("__rsltStatus__"));
        // a handler that wrote its own response has no view to convert
        new BcmResponseConvertInterceptor().postHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null, null);
    }

    @Test
    public void codedExceptionsCarryCopiedArgumentsAndAView() {
        Object[] args = {"a"};
        BizException e = new BizException("E1", args);
        args[0] = "changed";
        // The array is copied on the way in and on the way out, so neither write reaches the
        // stored arguments.
        e.getMessageArgs()[0] = "changed too";
        assertArrayEquals(new Object[] {"a"}, e.getMessageArgs());
        ModelAndView view = new ModelAndView("v");
        assertSame(view, e.setModelAndView(view).getModelAndView());
        // Without arguments, getMessageArgs is null rather than an empty array.
        assertNull(new BaseCheckedException("E2").getMessageArgs());
    }

    @Test
    public void nullCodeIsRefused() {
        // Both base exception types refuse a null code with IllegalArgumentException, with or
        // without arguments.
        for (Runnable create : Arrays.<Runnable>asList(new Runnable() {
            public void run() {
                new BaseRuntimeException(null);
            }
        }, new Runnable() {
            public void run() {
                new BaseCheckedException(null, new Object[0]);
            }
        })) {
            try {
                create.run();
                fail();
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
