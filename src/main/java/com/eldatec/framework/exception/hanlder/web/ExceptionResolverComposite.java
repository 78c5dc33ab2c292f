package com.eldatec.framework.exception.hanlder.web;

import com.eldatec.framework.exception.hanlder.ExceptionHandler;
import com.eldatec.framework.exception.hanlder.impl.DefaultExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.OrderComparator;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerExceptionResolverComposite;

@Component
public class ExceptionResolverComposite extends HandlerExceptionResolverComposite {

	private Logger log = LoggerFactory.getLogger(ExceptionResolverComposite.class);

	@Autowired
	private ApplicationContext context;

	private boolean useDefaultStrategy = false;

	private boolean detectExceptionResolver = true;

	private String defaultViewName = "default-mvc-error";

	private ExceptionHandler handler = new DefaultExceptionHandler();


	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.handler.HandlerExceptionResolverComposite#resolveException(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		// The registered resolvers are asked first. When one resolves the exception, the handler's
		// model is merged into its result, unless that result is empty: the resolver then wrote
		// the response itself, such as an error status, and nothing is rendered.
		ModelAndView resolved = super.resolveException(request, response, handler, ex);

		ModelAndView handled = this.handler.handle(ex, ModelAndView.class);

		resolved = (resolved == null) ? handled: resolved.isEmpty() ? resolved : mergeModelAndView(resolved, handled);

		return resolved;
	}

	protected ModelAndView mergeModelAndView(ModelAndView resolved, ModelAndView handled) {
		// Precedence: resolved view name, then handled, then the default.
		String viewName = notNull(resolved.getViewName(), handled.getViewName(), this.defaultViewName);
		resolved.setViewName(viewName);
		// Handled entries overwrite resolved ones with the same key.
		resolved.getModel().putAll(handled.getModel());
		return resolved;
	}

	// returns the first non-null value, or null if all are null
	private <T> T notNull(T... values) {
		// With no arguments this returns null.
		for (T v : values) {
			if (v != null) return v;
		}
		return null;
	}


	@PostConstruct
	public void init() {
		// Auto-detection runs only when no resolvers were set explicitly.
		if (isEmpty() && detectExceptionResolver) {
			Map<?, HandlerExceptionResolver> beans = context.getBeansOfType(HandlerExceptionResolver.class);
			List<HandlerExceptionResolver> resolvers =  new ArrayList<HandlerExceptionResolver>(beans.values());
			// Removes itself, also as the proxy the context holds, so the composite never delegates
			// to itself.
			for (HandlerExceptionResolver resolver : beans.values()) {
				if (AopProxyUtils.getSingletonTarget(resolver) == this) {
					resolvers.remove(resolver);
				}
			}
			resolvers.remove(this);

			log.info("No ExceptionResolvers. Detect registered ExceptionResolvers.");
			log.info("Detected {} ExceptionResolvers: {}", resolvers.size(), resolvers);

			if(!resolvers.isEmpty() && this.useDefaultStrategy){
			}

			// Sorts by Ordered value, lowest first.
			OrderComparator.sort(resolvers);
			setExceptionResolvers(resolvers);
		}


		// Lowest possible order value, so the dispatcher tries this composite before any other
		// resolver.
		setOrder(Integer.MIN_VALUE);
	}

	private boolean isEmpty() {
		// the resolver list may not be initialized yet
		try {
			return this.getExceptionResolvers().isEmpty();
		} catch (NullPointerException e) {
			return true;
		}
	}

	/**
	 * 기본 ViewName
	 *
	 * @param defaultViewName the defaultViewName to set
	 */
	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}


	public void setExceptionHandler(ExceptionHandler handler) {
		this.handler = handler;
	}

}
