package com.eldatec.framework.exception.hanlder.impl;

import com.eldatec.framework.exception.hanlder.AbstractExceptionHandler;
import com.eldatec.framework.exception.hanlder.ExceptionCodeResolver;
import com.eldatec.framework.exception.hanlder.ExceptionMessageResolver;
import com.eldatec.framework.exception.hanlder.ExceptionTracer;
import com.eldatec.framework.exception.hanlder.ExceptionTranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * <h1>예외 핸들러</h1>
 * <p>
 * 예외 처리를 위한 {@link AbstractExceptionHandler}의 기본 구현. 코드, 메시지, 응답, 로그를 처리하기<br/>
 * 위한 Bootstrapping을 처리한다.
 * </p>
 */
public class DefaultExceptionHandler extends AbstractExceptionHandler {

	private Logger log = LoggerFactory.getLogger( DefaultExceptionHandler.class );

	private List<ExceptionCodeResolver> exceptionResolvers = new ArrayList<ExceptionCodeResolver>();
	private List<ExceptionMessageResolver> messageResolvers = new ArrayList<ExceptionMessageResolver>();
	private List<ExceptionTranslator> translators = new ArrayList<ExceptionTranslator>();
	private List<ExceptionTracer> tracers = new ArrayList<ExceptionTracer>();

	private MessageSource messageSource;

	/**
	 * Defaults are installed here, so each list starts non-empty. A setter given a non-empty list
	 * later replaces them, while a null or empty list keeps them.
	 */
	public DefaultExceptionHandler() {
		init();
	}

	/**
	 * Only code resolvers, message resolvers and tracers get defaults. Translators stay empty
	 * unless set, and resolveResponse then returns null.
	 */
	public void init() {
		initErrorCodeResolvers();
		initExceptionMessageResolver();
		initExceptionResponseResolver();
		initErrorLogAppenders();
	}

	/**
	 * Error Code를 처리하기 위한 Resolver들을 초기화한다. 만일 Resolver가 지정되지 않았다면
	 * 디폴트 Resolver를 사용한다.
	 * 
	 */
	protected void initErrorCodeResolvers() {
		if ( exceptionResolvers.isEmpty() ) {
			exceptionResolvers.add( new DefaultExceptionCodeResolver() );
		}
	}

	/**
	 * Error Message Code를 처리하기 위한 Resolver들을 초기화한다. 만일 Resolver가 지정되지
	 * 않았다면 디폴트 Resolver를 사용한다.<br/>
	 * 이 Resolver는 에러 코드를 checking하여 적당한 Message Code가 사용될 대체 Code를 지정한다.
	 * 
	 */
	protected void initExceptionMessageResolver() {
		if ( messageResolvers.isEmpty() ) {
			messageResolvers.add( new DefaultExceptionMessageResolver() );
		}
	}

	/**
	 * Exception Response를 처리하기 위한 Translator 들을 초기화한다. 기본 구현은 디폴트 Translator를
	 * 등록하지 않는다.<br/>
	 * Translator는 예외로 부터 응답을 생성하여 Caller에게 적절한 응답을 제공한다.
	 * 
	 */
	protected void initExceptionResponseResolver() {
	}

	/**
	 * 예외 로그를 남기기 위한 Tracer들을 초기화한다. 만일 Tracer가 지정되지 않았다면 디폴트 Tracer를
	 * 사용한다.<br/>
	 * 정상 흐름의 Exception과 구분하여 별도 로깅 처리가 필요할 때 Tracer를 활용한다.
	 * 
	 */
	protected void initErrorLogAppenders() {
		if ( tracers.isEmpty() ) {
			tracers.add( new DefaultExceptionLogTracer() );
		}
	}

	@Override
	public String getExceptionCode( Throwable e ) {

		String exceptionCode = null;

		// List order is priority order: the first resolver returning non-null wins. If all return
		// null, the default exception code is used.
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

		// The first non-null message code wins. With none, the exception code itself serves as the
		// message code.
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

		// Without a MessageSource no message is built and null is returned.
		if ( getMessageSource() == null ) {
			log.debug( "Can not use messageSource." );
			return null;
		}

		String message = null;

		// Each resolver's arguments are applied in turn, and the message from the last resolver is
		// returned. getDefaultExceptionMessage() is the fallback when the code has no entry.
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

		// Every translator that supports the type is called and the last one's result is returned.
		// The unchecked cast holds only if that result is an instance of type.
		for ( ExceptionTranslator r : translators ) {

			if ( r.isSupport( type ) ) {
				result = r.resolveResponse( e, exceptionCode, messageCode, message );
			}
		}

		return (T) result;
	}

	@Override
	public void writeLog( Throwable e, String exCode, String messageCode, String message, Object[] args, Locale locale ) {

		// All tracers run, in list order.
		for ( ExceptionTracer appender : tracers ) {
			appender.write( e, exCode, messageCode, message, args, locale );
		}
	}

	private Locale getLocale() {
		return LocaleContextHolder.getLocale();
	}

	private <T> void setList( List<T> _old, List<T> _new ) {
		// Null or empty input leaves the current list, including defaults, unchanged. Elements are
		// copied, so later changes to the caller's list are not seen.
		if ( _new != null && !_new.isEmpty() ) {
			_old.clear();
			_old.addAll( _new );
		}
	}

	public void setExceptionCodeResolvers( List<ExceptionCodeResolver> resolvers ) {
		setList( exceptionResolvers, resolvers );
	}

	public void setExceptionMessageCodeResolvers( List<ExceptionMessageResolver> resolvers ) {
		setList( messageResolvers, resolvers );
	}

	public void setExceptionTracers( List<ExceptionTracer> tracers ) {
		setList( this.tracers, tracers );
	}

	public void setExceptionTranslators( List<ExceptionTranslator> translators ) {
		setList( this.translators, translators );
	}

	public void setMessageSource( MessageSource messageSource ) {
		this.messageSource = messageSource;
	}

	public MessageSource getMessageSource() {
		return messageSource;
	}

}
