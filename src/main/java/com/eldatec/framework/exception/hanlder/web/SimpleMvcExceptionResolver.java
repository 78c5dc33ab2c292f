/*
 * Resolves an exception thrown from a handler method into an error ModelAndView with an error code
 * and a localized message. doResolveHandlerMethodException asks the ExceptionResolver list for a
 * code and for message arguments, looks the message up in the MessageSourceAccessor, and passes
 * both to getErrorModelAndView. When no resolver yields a code, or the message cannot be found,
 * the fixed default code E0000 and message SystemError are used.
 */
package com.eldatec.framework.exception.hanlder.web;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.exception.BizException;
import com.eldatec.framework.exception.hanlder.ExceptionResolver;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerMethodExceptionResolver;

public class SimpleMvcExceptionResolver extends AbstractHandlerMethodExceptionResolver {

	private final String DEFAULT_ERROR_VIEW_NAME = "common/error/error";


	private Logger log = LoggerFactory.getLogger(SimpleMvcExceptionResolver.class);

	private String defaultViewName = DEFAULT_ERROR_VIEW_NAME;

	/**
	 * Resolvers are asked in list order; an empty list means every exception gets the default
	 * code.
	 */
	private List<ExceptionResolver> exceptionResolvers = new ArrayList<ExceptionResolver>();
	private String defaultErrorCode = "E0000";
	private String defaultErrorMessage = "SystemError";
	/**
	 * Without an accessor, every non-default code gets the default message.
	 */
	private MessageSourceAccessor messageSourceAccessor;

	private boolean supportOldVersion = false;

	/**
	 * @param exceptionResolvers the exceptionResolvers to set
	 */
	public void setExceptionResolvers(List<ExceptionResolver> exceptionResolvers) {
		this.exceptionResolvers = exceptionResolvers;
	}


	public void setMessageSourceAccessor(MessageSourceAccessor messageSourceAccessor) {
		this.messageSourceAccessor = messageSourceAccessor;
	}


	public String getExceptionCode(Throwable e) {
		String exceptionCode = null;
		// Stops at the first resolver that returns a non-null code: if A returns null and B
		// returns E1001, the result is E1001 and later resolvers are not asked.
		for (int i = 0; i < exceptionResolvers.size() && exceptionCode == null; i++) {
			if (log.isDebugEnabled()) {
				log.debug("index {} : {}", i, exceptionResolvers.get(i));
			}
			exceptionCode = exceptionResolvers.get(i).resolveExceptionCode(e);
		}
		return exceptionCode != null ? exceptionCode : defaultErrorCode;
	}


	public Object[] getExceptionMessageArgs(Throwable e) {
		Object[] args = null;
		// Follows the same first-non-null rule as the code, but returns null when no resolver
		// supplies arguments.
		for (int i = 0; i < exceptionResolvers.size() && args == null; i++) {
			if (log.isDebugEnabled()) {
				log.debug("index {} : {}", i, exceptionResolvers.get(i));
			}
			args = exceptionResolvers.get(i).resolveExceptionMessageArguements(e);
		}
		return args;
	}
	public ModelAndView getErrorModelAndView(String errorCode, String errorMessage, Exception ex) {	
		ModelAndView mv = null;
		if(ex instanceof BizException) {
			mv = BizException.class.cast(ex).getModelAndView();
		}
		
		if(mv == null) { mv = new ModelAndView(); }
		// The view name is always replaced with defaultViewName, even on a ModelAndView carried by
		// a BizException.
		mv.setViewName(defaultViewName);

		mv.addObject(EldatecConstants.HTTP_HEADER_RESULT_CODE, errorCode);
		mv.addObject(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE, errorMessage);
		
		setErrorCodeForOldBcmUI(errorCode, errorMessage, mv);

		return mv;
	}

	
	private void setErrorCodeForOldBcmUI(String errorCode, String message, ModelAndView mv) {
		try {
			// These are the same old-UI keys as in ModelAndViewExceptionTranslator; failures are
			// logged at debug level and ignored.
			if(supportOldVersion && mv.getModel()!=null) {
				mv.addObject(EldatecConstants.OLD_KEY_ERROR_CODE, errorCode);
				mv.addObject(EldatecConstants.OLD_KEY_ERROR_MESSAGE, message);

				mv.addObject("__rsltMsg__", message);
				mv.addObject("__rsltMsgCd__", errorCode);
			}
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
	}


	public boolean isSupportOldVersion() {
		return supportOldVersion;
	}


	public void setSupportOldVersion(boolean supportOldVersion) {
		this.supportOldVersion = supportOldVersion;
	}


	/**
	 * @return the defaultViewName
	 */
	public String getDefaultViewName() {
		return defaultViewName;
	}


	/**
	 * @param defaultViewName the defaultViewName to set
	 */
	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}

	@Override
	protected ModelAndView doResolveHandlerMethodException(HttpServletRequest request, HttpServletResponse response, HandlerMethod handlerMethod, Exception ex) {
		String code = getExceptionCode(ex);
		String message = null;
		Object[] messageArgs = null;
		// A code equal to the default, including one returned by a resolver, skips the lookup of
		// arguments and message.
		if(code.equals(defaultErrorCode)) {
			message = defaultErrorMessage;
		} else {
			messageArgs = getExceptionMessageArgs(ex);

			if(messageSourceAccessor == null) {
				message = defaultErrorMessage;
			} else {
				try {
					// The message is looked up with the current thread's locale from
					// LocaleContextHolder.
					message = messageSourceAccessor.getMessage( code, messageArgs, LocaleContextHolder.getLocale());
				} catch (NoSuchMessageException e) {
					log.warn("No such message : {}, {}", code, e.getMessage());
					message = defaultErrorMessage;
				}
			}
		}
		// Guards against a null message from the lookup, so the model always gets a message.
		if(message == null)	{ message = defaultErrorMessage; }

		return getErrorModelAndView(code, message, ex);
	}

}
