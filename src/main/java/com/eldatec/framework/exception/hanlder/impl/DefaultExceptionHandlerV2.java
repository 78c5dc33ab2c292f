/*
 * Carries out the code, message-code, message, response and log steps of AbstractExceptionHandler
 * by delegating to strategy objects supplied as one mixed list. init, normally run by Spring
 * through afterPropertiesSet, sorts that list by interface into four typed lists. Every object
 * must match at least one of those interfaces. The typed lists stay null until init runs, so the
 * resolve and write methods need init to have run first.
 */
package com.eldatec.framework.exception.hanlder.impl;

import com.eldatec.framework.exception.hanlder.AbstractExceptionHandler;
import com.eldatec.framework.exception.hanlder.ExceptionCodeResolver;
import com.eldatec.framework.exception.hanlder.ExceptionMessageResolver;
import com.eldatec.framework.exception.hanlder.ExceptionTracer;
import com.eldatec.framework.exception.hanlder.ExceptionTranslator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

public class DefaultExceptionHandlerV2 extends AbstractExceptionHandler implements InitializingBean {

	private Logger log = LoggerFactory.getLogger( DefaultExceptionHandlerV2.class );

	/**
	 * Each list is filled from strategies in the order init assigns them, so an object
	 * implementing several of these interfaces lands only in the first matching list.
	 */
	private List<ExceptionCodeResolver> exceptionResolvers;
	private List<ExceptionMessageResolver> messageResolvers;
	private List<ExceptionTranslator> translators;
	private List<ExceptionTracer> tracers;
	private List<?> strategies = new ArrayList<Object>();

	private MessageSource messageSource;

	public void init() {
		exceptionResolvers = consumeStrategies( ExceptionCodeResolver.class );
		messageResolvers = consumeStrategies( ExceptionMessageResolver.class );
		translators = consumeStrategies( ExceptionTranslator.class );
		tracers = consumeStrategies( ExceptionTracer.class );

		// Whatever is still left matched none of the four interfaces, so init fails with the
		// leftovers named instead of silently ignoring them.
		if ( !strategies.isEmpty() ) {
			throw new IllegalArgumentException( "Not supported classes. " + strategies );
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		init();
	}

	protected <T> List<T> consumeStrategies( Class<T> type ) {
		return consumeStrategies( type, null );
	}

	/**
	 * strategies 중 type에 할당 가능한 객체를 list로 옮기고 strategies에서 제거한다.
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> consumeStrategies( Class<T> type, List<T> list ) {

		// With a null list a fresh one is created; passing an existing list appends to it.
		if ( list == null )
			list = new ArrayList<T>();

		Object s = null;

		@SuppressWarnings("rawtypes")
		final Iterator iter = strategies.iterator();

		while ( iter.hasNext() ) {

			s = iter.next();

			if ( ClassUtils.isAssignable( s.getClass(), type ) ) {
				list.add( (T) s );
				// Removing from strategies is what lets init detect leftovers, and it requires
				// that the list given to setStrategies be modifiable.
				iter.remove();
			}
		}

		return list;
	}

	@Override
	public String getExceptionCode( Throwable e ) {

		String exceptionCode = null;

		// The first non-null code wins and ends the loop: with resolvers returning null then "E1",
		// the result is "E1"; if all return null, getDefaultExceptionCode is used.
		for ( int i = 0; i < exceptionResolvers.size() && exceptionCode == null; i++ ) {

			log.debug( "index {} : {}", i, exceptionResolvers.get( i ) );

			if ( exceptionCode == null ) {
				exceptionCode = exceptionResolvers.get( i ).resolveException( e );
			}
		}

		return (exceptionCode != null) ? exceptionCode : getDefaultExceptionCode();
	}

	@Override
	public String getMessageCode( Throwable e, String exCode ) {

		String messageCode = null;

		// Only the first non-null message code is kept, and later resolvers are skipped; if none
		// is found, the exception code itself serves as the message code.
		for ( int i = 0; i < messageResolvers.size(); i++ ) {

			if ( messageCode == null ) {
				messageCode = messageResolvers.get( i ).resolveCode( exCode, e );
			}
		}

		return (messageCode != null) ? messageCode : exCode;
	}

	@Override
	public String getMessage( Throwable e, String messageCode ) {

		Locale locale = getLocale();
		Object[] args = null;

		if ( getMessageSource() == null ) {
			log.debug( "Can not use messageSource." );
			return null;
		}

		String message = null;

		// Each pass overwrites args and message, so the result comes from the last resolver; with
		// no resolvers the method returns null.
		for ( int i = 0; i < messageResolvers.size(); i++ ) {

			args = messageResolvers.get( i ).resolveArgs( messageCode, e );

			message = getMessageSource().getMessage( messageCode, args, getDefaultExceptionMessage(), locale );

			if ( log.isDebugEnabled() )
				log.debug( "Get exception message. [message={}, message-code={}, args={}, {}]", new Object[] {
						message, messageCode, args, e } );
		}
		return message;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public <T> T resolveResponse( Throwable e, String exceptionCode, String messageCode, String message,
			Class<T> type ) {

		Object result = null;

		// If several translators support the type, the last one's response wins; if none does,
		// null is returned.
		for ( ExceptionTranslator r : translators ) {

			if ( r.isSupport( type ) ) {
				result = r.resolveResponse( e, exceptionCode, messageCode, message );
			}
		}

		return (T) result;
	}

	@Override
	public void writeLog( Throwable e, String exCode, String messageCode, String message, Object[] args, Locale locale ) {

		for ( ExceptionTracer appender : tracers ) {
			appender.write( e, exCode, messageCode, message, args, locale );
		}
	}

	protected Locale getLocale() {
		return LocaleContextHolder.getLocale();
	}

	public void setMessageSource( MessageSource messageSource ) {
		this.messageSource = messageSource;
	}

	public MessageSource getMessageSource() {
		return messageSource;
	}

	/**
	 * The list is kept by reference and emptied by init as its items are consumed.
	 */
	public void setStrategies( List<?> strategies ) {
		this.strategies = strategies;
	}
}
