package com.eldatec.framework.exception.hanlder.impl;

import com.eldatec.framework.exception.BaseException;
import com.eldatec.framework.exception.hanlder.ExceptionCodeResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>기본 Exception Code Resolver</h1>
 * 
 * Exception에서 Code를 추출한다.<br/>
 * {@link BaseException} 이외에 별도 {@link Exception}에서 Error Code를 추출할 때는 있을 때는 이 
 * Resolver 이외에 별도로 구현할 수 있다.
 * 
 *
 */
public class DefaultExceptionCodeResolver implements ExceptionCodeResolver {
	
	private Logger log = LoggerFactory.getLogger( DefaultExceptionCodeResolver.class );

    @Override
    public String resolveException( Throwable e ) {

		String errorCode = null;

		// Null is returned for anything that is not a BaseException, so the handler moves on to
		// the next resolver or falls back to the default code.
		if ( e instanceof BaseException ) {
			errorCode = BaseException.class.cast( e ).getExceptionCode();
		}

		if ( log.isDebugEnabled() )
			log.debug( "Resolve exception code. [{}, {}]", new Object[] { errorCode, e.getClass() } );

		return errorCode;
	}
}
