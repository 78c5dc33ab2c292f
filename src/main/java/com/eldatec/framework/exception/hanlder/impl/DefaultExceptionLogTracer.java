/*
 * Writes one exception event as a block of info-level log lines: the codes, the message arguments
 * joined with commas, the message, the locale and the throwable. Then come the class, method and
 * line of the top stack frame when one exists, and finally the full stack trace unless
 * printStackTrace is off.
 */
package com.eldatec.framework.exception.hanlder.impl;

import com.eldatec.framework.exception.hanlder.ExceptionTracer;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * <h1>기본 예외 로거</h1>
 * <p>
 * Exception 정보를 info 레벨로 로깅한다.
 * 상세 stack trace는 printStackTrace 설정에 따라 출력하거나 생략한다.
 * </p>
 *
 */
public class DefaultExceptionLogTracer implements ExceptionTracer {

	private Logger log = LoggerFactory.getLogger( DefaultExceptionLogTracer.class ); // logger

	/**
	 * Defaults to true, so full traces are logged unless setPrintStackTrace(false) is called.
	 */
	private boolean printStackTrace = true;

	@Override
	public void write( Throwable e, String errorCode, String messageCode, String message, Object[] messageArgs,
			Locale locale ) {

		log.info( "===================================================" );
		log.info( "**** Exception Code    : " + errorCode );
		log.info( "**** Message Code      : " + messageCode );
		log.info( "**** Message Arguments : " + StringUtils.arrayToCommaDelimitedString( messageArgs ) );
		log.info( "**** Message           : " + message );
		log.info( "**** Locale            : " + locale );
		log.info( "**** Exception         : " + e );

		if ( e.getStackTrace() != null && e.getStackTrace().length > 0 ) {
			log.info( "**** Exception  Class  : {} ", e.getStackTrace()[0].getClassName() );
			log.info( "**** Exception  Method : {} ", e.getStackTrace()[0].getMethodName() );
			log.info( "**** Exception  Line   : {} ", e.getStackTrace()[0].getLineNumber() );
		}

		// printStackTrace가 false이면 상세 stack trace 출력을 생략한다.
		if ( printStackTrace ) {
			// The text has no placeholder, so SLF4J treats the trailing Throwable as the exception
			// to log and appends its stack trace.
			log.info( "**** Stack Trace       : ", e );
		} else {
			log.info( "**** Stack Trace       : (skip)" );
		}
	}

	public void setPrintStackTrace( boolean printStackTrace ) {
		this.printStackTrace = printStackTrace;
	}
}
